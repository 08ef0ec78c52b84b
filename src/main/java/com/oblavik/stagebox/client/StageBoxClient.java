/*
 * Client-side wiring for the mod. The outer class handles one-time registration events: block
 * entity renderers, item, standalone and wrapped block models, particle sprite sets, tint sources,
 * render-state modifiers, render pipelines, menu screens and a resource reload listener. The
 * nested ForgeEvents class handles recurring events. It advances the sound and parrot managers
 * each client tick. Each frame it drives the batch and locate renderers through their extract,
 * prepare, render and clear calls, and draws queued laser beams before dropping them. When a
 * client level unloads, it resets every client manager's cached state for that level.
 */
package com.oblavik.stagebox.client;

import com.google.common.reflect.TypeToken;
import com.oblavik.stagebox.StageBox;
import com.oblavik.stagebox.block.SpeakerWireBlock;
import com.oblavik.stagebox.block.StageFloodlightBlock;
import com.oblavik.stagebox.block.entity.SmokeMachineBlockEntity;
import com.oblavik.stagebox.block.entity.SparkFountainBlockEntity;
import com.oblavik.stagebox.client.model.DjControllerAnimatedModelReloadListener;
import com.oblavik.stagebox.client.model.DjControllerItemModel;
import com.oblavik.stagebox.client.model.SpeakerWireBakedModel;
import com.oblavik.stagebox.client.particle.SmokeMachineClientManager;
import com.oblavik.stagebox.client.particle.SparkFountainClientManager;
import com.oblavik.stagebox.client.particle.StageBoxSmokeParticle;
import com.oblavik.stagebox.client.particle.StageBoxSparkParticle;
import com.oblavik.stagebox.client.renderer.DjControllerBlockEntityRenderer;
import com.oblavik.stagebox.client.renderer.LineArraySpeakerBlockEntityRenderer;
import com.oblavik.stagebox.client.renderer.PixelLightBatchRenderer;
import com.oblavik.stagebox.client.renderer.StageBoxLocateRenderer;
import com.oblavik.stagebox.client.renderer.StageBoxSpeakerBlockEntityRenderer;
import com.oblavik.stagebox.client.renderer.StageFloodlightBlockEntityRenderer;
import com.oblavik.stagebox.client.renderer.StageLedScreenBlockEntityRenderer;
import com.oblavik.stagebox.client.renderer.StageLightBlockEntityRenderer;
import com.oblavik.stagebox.client.renderer.TrackingSpotlightBlockEntityRenderer;
import com.oblavik.stagebox.client.renderer.TrackingSpotlightClientLighting;
import com.oblavik.stagebox.client.renderer.TrackingSpotlightEntityLayer;
import com.oblavik.stagebox.client.screen.GroupSwitchScreen;
import com.oblavik.stagebox.client.screen.StageBoxSpeakerScreen;
import com.oblavik.stagebox.client.screen.StageLedScreenScreen;
import com.oblavik.stagebox.client.sound.StageBoxParrotDanceManager;
import com.oblavik.stagebox.client.sound.StageBoxSpeakerSoundManager;
import com.oblavik.stagebox.pixel.PixelLightNetworkManager;
import com.oblavik.stagebox.speaker.SpeakerWireColors;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.PrepareRenderBuffersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterItemModelsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;
import net.neoforged.neoforge.client.renderstate.RegisterRenderStateModifiersEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

/**
 * Isolated client-only mod event routing.
 */
@EventBusSubscriber(modid = "stagebox", value = Dist.CLIENT)
public final class StageBoxClient {
    private StageBoxClient() {}

    /**
     * Binds the "dj_material" item model type id to DjControllerItemModel's codec, so item model
     * definitions naming that type decode through it.
     */
    @SubscribeEvent
    public static void registerItemModels(RegisterItemModelsEvent event) {
        event.register(StageBox.id("dj_material"), DjControllerItemModel.MAP_CODEC);
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The block entity classes receive their client processing only through these callbacks,
        // which are installed from this client-only handler. Until this runs, no client ticker is
        // set for either block entity.
        SmokeMachineBlockEntity.setClientTicker(SmokeMachineClientManager::processMachine);
        SparkFountainBlockEntity.setClientTicker(SparkFountainClientManager::processFountain);
        event.registerBlockEntityRenderer(StageBox.LINE_ARRAY_SPEAKER_BLOCK_ENTITY.get(),
                LineArraySpeakerBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(StageBox.STAGE_FLOODLIGHT_BLOCK_ENTITY.get(),
                StageFloodlightBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(StageBox.STAGEBOX_SPEAKER_BLOCK_ENTITY.get(),
                StageBoxSpeakerBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(StageBox.STAGE_LIGHT_BLOCK_ENTITY.get(),
                StageLightBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(StageBox.STAGE_LED_SCREEN_BLOCK_ENTITY.get(),
                StageLedScreenBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(StageBox.TRACKING_SPOTLIGHT_BLOCK_ENTITY.get(),
                TrackingSpotlightBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(StageBox.DJ_CONTROLLER_BLOCK_ENTITY.get(),
                DjControllerBlockEntityRenderer::new);
    }

    /**
     * Tries every entity renderer and every player skin renderer; addSpotlightLayer silently skips
     * any renderer that is not a LivingEntityRenderer.
     */
    @SubscribeEvent
    public static void addEntityLayers(EntityRenderersEvent.AddLayers event) {
        for (EntityType<?> entityType : event.getEntityTypes()) {
            addSpotlightLayer(event.getRenderer(entityType));
        }
        for (PlayerModelType modelType : event.getSkins()) {
            addSpotlightLayer(event.getPlayerRenderer(modelType));
        }
    }

    /**
     * The renderer arrives with wildcard type arguments, so the pattern binds a raw
     * LivingEntityRenderer; that lets addLayer accept the new layer without matching generics,
     * hence the suppressed warnings.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void addSpotlightLayer(EntityRenderer<?, ?> renderer) {
        if (renderer instanceof LivingEntityRenderer living) {
            living.addLayer(new TrackingSpotlightEntityLayer(living));
        }
    }

    /**
     * Runs after baking and swaps the model of every SpeakerWireBlock state for a
     * SpeakerWireBakedModel wrapper, leaving other blocks' models untouched. The IdentityHashMap
     * keys on model instance, so states sharing one baked model share one wrapper: if two wire
     * states point at the same model object, the wrapper is built once and reused for the second.
     */
    @SubscribeEvent
    public static void connectCableModels(ModelEvent.ModifyBakingResult event) {
        Map<BlockStateModel, BlockStateModel> wrapped = new IdentityHashMap<>();
        event.getBakingResult().blockStateModels().replaceAll((state, model) ->
                state.getBlock() instanceof SpeakerWireBlock
                        ? wrapped.computeIfAbsent(model, SpeakerWireBakedModel::new)
                        : model);
    }

    /**
     * Collects the two line array speaker models plus four parts (base, head, mount, lens) for
     * each floodlight tier, so N tiers give 2 + 4N keys; with three tiers that would be 14. Each
     * key's name supplier is the id's string form. A repeated id would overwrite its earlier entry
     * before Map.copyOf freezes the result.
     */
    private static Map<Identifier, StandaloneModelKey<BlockStateModel>> createStandaloneKeys() {
        Map<Identifier, StandaloneModelKey<BlockStateModel>> map = new HashMap<>();
        for (Identifier id : new Identifier[]{LineArraySpeakerBlockEntityRenderer.CABINET, LineArraySpeakerBlockEntityRenderer.RIGGING}) {
            map.put(id, new StandaloneModelKey<>(id::toString));
        }
        for (StageFloodlightBlock.Tier tier : StageFloodlightBlock.Tier.values()) {
            for (String part : new String[]{"base", "head", "mount", "lens"}) {
                Identifier id = StageFloodlightBlockEntityRenderer.model(part, tier);
                map.put(id, new StandaloneModelKey<>(id::toString));
            }
        }
        return Map.copyOf(map);
    }

    /**
     * Filled when the class initializes, from the renderers' CABINET, RIGGING and model(part,
     * tier) ids. The same key objects handed to registerAdditionalModels are the ones to use when
     * fetching those baked models later.
     */
    public static final Map<Identifier, StandaloneModelKey<BlockStateModel>> STANDALONE_MODELS =
            createStandaloneKeys();

    /**
     * Each key is registered as a plain block-state model loaded from the identical id, which ties
     * the key map and the model files together.
     */
    @SubscribeEvent
    public static void registerAdditionalModels(ModelEvent.RegisterStandalone event) {
        STANDALONE_MODELS.forEach((id, key) ->
                event.register(key, SimpleUnbakedStandaloneModel.blockStateModel(id)));
    }

    @SubscribeEvent
    public static void registerParticleProviders(RegisterParticleProvidersEvent event) {
        // Both particle types get sprite-set providers, so their sprites come from the particle
        // texture definitions for those types.
        event.registerSpriteSet(StageBox.STAGEBOX_SMOKE_PARTICLE.get(), StageBoxSmokeParticle.Provider::new);
        event.registerSpriteSet(StageBox.SPARK_PARTICLE.get(), StageBoxSparkParticle.Provider::new);
    }

    @SubscribeEvent
    public static void registerClientReloadListeners(AddClientReloadListenersEvent event) {
        // Registering under the "dj_animated_model" id makes the animated DJ model data reload
        // whenever client resources reload.
        event.addListener(StageBox.id("dj_animated_model"), DjControllerAnimatedModelReloadListener.INSTANCE);
    }

    /**
     * Gives every registered speaker wire block two tint sources; a model's tint index selects
     * one. Source 0 turns the wire's colour into RGB through SpeakerWireColors. Source 1 is the
     * fixed colour 0xB87333. ARGB.opaque forces full alpha on both, so a tint never makes a quad
     * transparent.
     */
    @SubscribeEvent
    public static void registerBlockColors(RegisterColorHandlersEvent.BlockTintSources event) {
        event.register(
                List.of(
                        (BlockTintSource) state -> {
                            // A state from some other block would get white, which leaves the
                            // texture colour unchanged under multiplicative tinting.
                            return ARGB.opaque(state.getBlock() instanceof SpeakerWireBlock wire
                                    ? SpeakerWireColors.getRgb(wire.getColor())
                                    : 0xFFFFFF);
                        },
                        (BlockTintSource) state -> ARGB.opaque(0xB87333)),
                StageBox.SPEAKER_WIRES.values().stream()
                        .map(registryObject -> registryObject.get())
                        .toArray(SpeakerWireBlock[]::new));
    }

    /**
     * Invisible entities and spectators get highlight 0. Others are sampled at the state's partial
     * tick so the color follows interpolated motion. A beam also raises the entity's block light.
     */
    @SubscribeEvent
    public static void registerSpotlightRenderState(RegisterRenderStateModifiersEvent event) {
        // The TypeToken targets living entity renderers, which are the only ones given
        // TrackingSpotlightEntityLayer. The highlight is stored as render data under the layer's
        // HIGHLIGHT key, where the layer can read it at draw time.
        event.registerEntityModifier(
                new TypeToken<LivingEntityRenderer<LivingEntity, LivingEntityRenderState, ?>>() {},
                (entity, state) -> {
                    // Feeds the state's current packed light through the spotlight adjustment and
                    // writes back the result. A lit entity therefore renders brighter even where
                    // the layer draws nothing.
                    state.lightCoords = TrackingSpotlightClientLighting.adjustPackedLight(entity, state.partialTick, state.lightCoords);
                    state.setRenderData(TrackingSpotlightEntityLayer.HIGHLIGHT,
                        entity.isInvisible() || entity.isSpectator() ? 0
                                : TrackingSpotlightClientLighting.getEntityHighlightColor(entity, state.partialTick));
                });
    }

    /**
     * Each of the three renderers registers its own custom pipelines here, before anything in the
     * frame can use them.
     */
    @SubscribeEvent
    public static void registerPipelines(RegisterRenderPipelinesEvent event) {
        StageLightBlockEntityRenderer.registerPipelines(event);
        TrackingSpotlightBlockEntityRenderer.registerPipelines(event);
        DjControllerBlockEntityRenderer.registerPipelines(event);
    }

    @SubscribeEvent
    public static void registerMenuScreens(RegisterMenuScreensEvent event) {
        // Each menu type is tied to its screen constructor, so a server-opened menu of that type
        // builds the matching client screen.
        event.register(StageBox.GROUP_SWITCH_MENU.get(), (menu, inventory, title) -> new GroupSwitchScreen(menu, inventory, title));
        event.register(StageBox.STAGEBOX_SPEAKER_MENU.get(), (menu, inventory, title) -> new StageBoxSpeakerScreen(menu, inventory, title));
        event.register(StageBox.STAGE_LED_SCREEN_MENU.get(), (menu, inventory, title) -> new StageLedScreenScreen(menu, inventory, title));
    }

    /**
     * Recurring game events are kept apart from the one-time registration handlers above.
     */
    @EventBusSubscriber(modid = "stagebox", value = Dist.CLIENT)
    public static final class ForgeEvents {
        private ForgeEvents() {}

        @SubscribeEvent
        public static void onClientTick(ClientTickEvent.Post event) {
            // Runs on the Post phase, after the client tick's own work, once per tick for both
            // managers.
            StageBoxSpeakerSoundManager.tick();
            StageBoxParrotDanceManager.tick();
        }

        @SubscribeEvent
        public static void onBeforeFrame(RenderFrameEvent.Pre event) {
            // Spotlight lighting state is prepared before the frame starts, so the render-state
            // modifier and lighting reads during this frame see it.
            TrackingSpotlightClientLighting.prepareFrame(event);
        }

        /**
         * Per-frame data is dropped once the frame ends. Laser beams queued while block entities
         * render are drawn in onAfterLevel and cleared here, so none carry over into the next
         * frame.
         */
        @SubscribeEvent
        public static void onAfterFrame(RenderFrameEvent.Post event) {
            StageLightBlockEntityRenderer.clearPendingLaserBeams();
            PixelLightBatchRenderer.clearPreparedGeometry();
            StageBoxLocateRenderer.clearPreparedGeometry();
        }

        @SubscribeEvent
        public static void onPrepareRenderBuffers(PrepareRenderBuffersEvent event) {
            // Prepared geometry built here lives until onAfterFrame clears it.
            PixelLightBatchRenderer.prepare(event);
            StageBoxLocateRenderer.prepare(event);
        }

        @SubscribeEvent
        public static void onAfterOpaqueFeatures(RenderLevelStageEvent.AfterOpaqueFeatures event) {
            // With improved transparency on, both renderers also draw at this earlier stage, in
            // addition to the after-translucent call below, which runs regardless of the setting.
            if (Minecraft.getInstance().gameRenderer.useImprovedTransparency()) {
                PixelLightBatchRenderer.render(event.getRenderPass());
                StageBoxLocateRenderer.render(event.getRenderPass());
            }
        }

        @SubscribeEvent
        public static void onAfterTranslucentFeatures(RenderLevelStageEvent.AfterTranslucentFeatures event) {
            PixelLightBatchRenderer.render(event.getRenderPass());
            StageBoxLocateRenderer.render(event.getRenderPass());
        }

        @SubscribeEvent
        public static void onExtractLevel(ExtractLevelRenderStateEvent event) {
            // Both renderers copy what they need from the level during render-state extraction,
            // ahead of their render calls.
            PixelLightBatchRenderer.extract(event);
            StageBoxLocateRenderer.extract(event);
        }

        @SubscribeEvent
        public static void onAfterLevel(RenderLevelStageEvent.AfterLevel event) {
            // Queued laser beams are drawn here, after the whole level, then discarded in
            // onAfterFrame.
            StageLightBlockEntityRenderer.renderPendingLaserBeams(event);
        }

        @SubscribeEvent
        public static void onLevelUnload(LevelEvent.Unload event) {
            // An integrated server also fires this event for its own levels, so the isClientSide
            // check keeps server unloads from wiping client state. Prepared geometry and pending
            // beams are cleared too, so nothing from the unloaded level is drawn afterward.
            if (event.getLevel() instanceof Level level && level.isClientSide()) {
                StageBoxSpeakerSoundManager.clearAll();
                StageBoxParrotDanceManager.clear();
                PixelLightBatchRenderer.clear(level);
                PixelLightNetworkManager.clearLevel(level);
                TrackingSpotlightClientLighting.clear(level);
                StageBoxLocateRenderer.clear();
                PixelLightBatchRenderer.clearPreparedGeometry();
                StageBoxLocateRenderer.clearPreparedGeometry();
                StageLightBlockEntityRenderer.clearPendingLaserBeams();
                SmokeMachineClientManager.clear(level);
                SparkFountainClientManager.clear(level);
            }
        }
    }
}
