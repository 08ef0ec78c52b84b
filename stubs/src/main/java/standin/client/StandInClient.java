// Stand-in host, client half: posts the mod's client registrations, bakes placeholder models, ticks the client,
// draws frames into recorders and hands screen input to the open screen.
package standin.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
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
import net.neoforged.neoforge.client.model.standalone.UnbakedStandaloneModel;
import net.neoforged.neoforge.client.renderstate.RegisterRenderStateModifiersEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;

import standin.Registrations;
import standin.StandInGame;

public final class StandInClient {
    private static final Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> RENDERERS = new LinkedHashMap<>();
    private static final Map<EntityType<?>, EntityRenderer<?, ?>> ENTITY_RENDERERS = new LinkedHashMap<>();
    private static final Map<PlayerModelType, EntityRenderer<?, ?>> PLAYER_RENDERERS = new EnumMap<>(PlayerModelType.class);
    private static List<RegisterRenderStateModifiersEvent.Modifier> modifiers;
    private static Map<MenuType<?>, RegisterMenuScreensEvent.ScreenConstructor<?, ?>> screens;
    private static final Map<BlockEntity, BlockEntityRenderState> RENDER_STATES = new WeakHashMap<>();
    private static StringBuilder glyphs;
    private static double mouseX;
    private static double mouseY;

    public static void boot(IEventBus modBus, Collection<Block> blocks) {
        Minecraft minecraft = Minecraft.getInstance();
        ModelManager models = minecraft.getModelManager();
        modBus.post(new EntityRenderersEvent.RegisterRenderers()).blockEntityRenderers
                .forEach((type, provider) -> RENDERERS.put(type, provider.create(new BlockEntityRendererProvider.Context(minecraft.font))));
        // The parrot is the only vanilla entity given a renderer, so AddLayers sees just it and
        // the player renderers, and frame() draws no other kind of living entity.
        ENTITY_RENDERERS.put(EntityType.PARROT, living("parrot"));
        for (PlayerModelType model : PlayerModelType.values()) {
            PLAYER_RENDERERS.put(model, living("player"));
        }
        modBus.post(new EntityRenderersEvent.AddLayers(ENTITY_RENDERERS, PLAYER_RENDERERS));
        modifiers = modBus.post(new RegisterRenderStateModifiersEvent()).modifiers;
        modBus.post(new RegisterParticleProvidersEvent());
        modBus.post(new RegisterColorHandlersEvent.BlockTintSources());
        List<RenderPipeline> pipelines = modBus.post(new RegisterRenderPipelinesEvent()).pipelines;
        screens = modBus.post(new RegisterMenuScreensEvent()).constructors;
        Map<Identifier, MapCodec<? extends ItemModel.Unbaked>> itemModelTypes = modBus.post(new RegisterItemModelsEvent()).codecs;
        // Each block's states share one placeholder cube; ModelEvent.ModifyBakingResult may replace them.
        ModelBaker baker = new ModelBaker();
        Map<BlockState, BlockStateModel> baked = new HashMap<>();
        for (Block block : blocks) {
            BlockStateModel cube = SimpleUnbakedStandaloneModel.blockStateModel(Identifier.withDefaultNamespace("block/placeholder")).bake(baker);
            block.getStateDefinition().getPossibleStates().forEach(state -> baked.put(state, cube));
        }
        Map<StandaloneModelKey<?>, UnbakedStandaloneModel<?>> standalone = modBus.post(new ModelEvent.RegisterStandalone()).models;
        standalone.forEach((key, unbaked) -> models.standaloneModels().put(key, unbaked.bake(baker)));
        models.blockStateModels().putAll(baked);
        modBus.post(new ModelEvent.ModifyBakingResult());
        // Item definitions (assets/<ns>/items/<id>.json of the block items) bake through their registered model type.
        ResourceManager resources = ResourceManager.classpath(StandInClient.class.getClassLoader());
        for (Block block : blocks) {
            Identifier id = StandInGame.idOf(block);
            Optional<Resource> definition = resources.getResource(Identifier.fromNamespaceAndPath(id.getNamespace(), "items/" + id.getPath() + ".json"));
            // Only the definitions of block items are read, so other items get no baked model
            // here.
            if (definition.isPresent()) {
                try (Reader reader = new InputStreamReader(definition.get().open(), StandardCharsets.UTF_8)) {
                    JsonObject model = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("model");
                    // A model type with no registered codec throws a NullPointerException here,
                    // rather than being reported and skipped.
                    ItemModel.Unbaked unbaked = itemModelTypes.get(Identifier.parse(model.get("type").getAsString()))
                            .decode((CompoundTag) JsonOps.INSTANCE.toTag(model)).getOrThrow();
                    unbaked.resolveDependencies(baker::getModel);
                    models.itemModels().put(id, unbaked.bake(new ItemModel.BakingContext(baker), new Matrix4f()));
                } catch (IOException exception) {
                    throw new UncheckedIOException(exception);
                }
            }
        }
        Map<Identifier, PreparableReloadListener> reloadListeners = modBus.post(new AddClientReloadListenersEvent()).listeners;
        // Each listener reloads once, synchronously, against classpath resources, in place of the
        // game's asynchronous resource reload.
        reloadListeners.values().forEach(listener -> listener.reload(resources, ProfilerFiller.EMPTY));

        record("renderers", RENDERERS.keySet());
        record("screens", screens.keySet());
        record("particle_providers", minecraft.particleEngine.providers().keySet());
        record("tint_sources", blocks.stream().filter(block -> !minecraft.getBlockColors().getTintSources(block.defaultBlockState()).isEmpty()).toList());
        record("block_state_models_replaced", blocks.stream().filter(block -> block.getStateDefinition().getPossibleStates().stream()
                .anyMatch(state -> baked.get(state) != models.getBlockStateModel(state))).toList());
        record("standalone_models", standalone.keySet().stream().map(StandaloneModelKey::getName).toList());
        record("pipelines", pipelines.stream().map(RenderPipeline::getLocation).toList());
        record("reload_listeners", reloadListeners.keySet());
        record("item_model_codecs", itemModelTypes.keySet());
    }

    private static LivingEntityRenderer<LivingEntity, ?, ?> living(String name) {
        return new LivingEntityRenderer<>(new EntityModel<>(), Identifier.withDefaultNamespace("textures/entity/" + name + ".png"));
    }

    private static void record(String category, Collection<?> registered) {
        registered.forEach(value -> Registrations.record(category, String.valueOf(Objects.requireNonNullElse(StandInGame.idOf(value), value))));
    }

    public static void startWorld(ClientLevel level, LocalPlayer player) {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.gui.setScreen(null);
        minecraft.particleEngine.particles().clear();
        minecraft.getSoundManager().stop();
        minecraft.level = level;
        minecraft.player = player;
        RENDER_STATES.clear();
    }

    /**
     * A client tick covers only the open screen, particles and sounds.
     */
    public static void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        if (screen() != null) {
            screen().tick();
        }
        minecraft.particleEngine.tick();
        minecraft.getSoundManager().tick();
    }

    // The stand-in has no sky: full sky light.
    public static int lightAt(Level level, BlockPos pos) {
        return LightCoordsUtil.pack(level.getLightEngine().getBlockLight(pos), 15);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Frame frame() {
        Minecraft minecraft = Minecraft.getInstance();
        DeltaTracker deltaTracker = runsNormally -> 0.0F;
        Map<String, Integer> vertices = new LinkedHashMap<>();
        List<String> levelTexts = new ArrayList<>();
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre(deltaTracker));
        ClientLevel level = minecraft.level;
        if (level != null) {
            Vec3 camera = minecraft.getCameraEntity().getEyePosition();
            LevelRenderState levelState = new LevelRenderState();
            levelState.cameraRenderState.pos = camera;
            SubmitNodeCollector collector = new SubmitNodeCollector();
            for (BlockEntity blockEntity : level.loadedBlockEntities()) {
                BlockEntityRenderer renderer = RENDERERS.get(blockEntity.getType());
                if (renderer != null && renderer.shouldRender(blockEntity, camera)) {
                    BlockEntityRenderState state = RENDER_STATES.computeIfAbsent(blockEntity, key -> renderer.createRenderState());
                    glyphs = new StringBuilder();
                    renderer.extractRenderState(blockEntity, state, 0.0F, camera, null);
                    if (!glyphs.isEmpty()) {
                        levelTexts.add(glyphs.toString());
                    }
                    glyphs = null;
                    renderer.submit(state, at(blockEntity.getBlockPos().getX(), blockEntity.getBlockPos().getY(), blockEntity.getBlockPos().getZ(), camera),
                            collector, levelState.cameraRenderState);
                }
            }
            // Players draw with the wide player renderer, the camera's own player too (a third-person view).
            for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, new AABB(-3.0E7, -2048, -3.0E7, 3.0E7, 2048, 3.0E7))) {
                LivingEntityRenderer renderer = (LivingEntityRenderer) (entity instanceof Player ? PLAYER_RENDERERS.get(PlayerModelType.WIDE)
                        : ENTITY_RENDERERS.get(entity.getType()));
                if (renderer != null) {
                    LivingEntityRenderState state = renderer.createRenderState(entity, 0.0F);
                    modifiers.stream().filter(modifier -> modifier.rendererClass().isInstance(renderer))
                            .forEach(modifier -> modifier.modifier().accept(entity, state));
                    renderer.submit(state, at(state.x, state.y, state.z, camera), collector);
                }
            }
            NeoForge.EVENT_BUS.post(new ExtractLevelRenderStateEvent(levelState));
            NeoForge.EVENT_BUS.post(new PrepareRenderBuffersEvent(levelState));
            RenderPass pass = new RenderPass();
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent.AfterOpaqueFeatures(pass));
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent.AfterTranslucentFeatures(pass));
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent.AfterLevel(pass));
            vertices.putAll(collector.vertices());
            pass.draws().forEach(draw -> vertices.merge(draw.pipeline().getLocation().toString(), draw.vertexCount(), Integer::sum));
        }
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        if (screen() != null) {
            screen().extractRenderState(graphics, (int) mouseX, (int) mouseY, 0.0F);
        }
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Post(deltaTracker));
        return new Frame(vertices, graphics.texts(), levelTexts);
    }

    private static PoseStack at(double x, double y, double z, Vec3 camera) {
        PoseStack poseStack = new PoseStack();
        poseStack.translate(x - camera.x, y - camera.y, z - camera.z);
        return poseStack;
    }

    // Glyphs call this as they render: the character joins the level text of the block entity being extracted.
    public static void recordGlyph(int codepoint) {
        if (glyphs != null) {
            glyphs.appendCodePoint(codepoint);
        }
    }

    public static Screen screen() {
        return Minecraft.getInstance().gui.screen();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void openScreen(MenuType<?> type, AbstractContainerMenu menu, Component title) {
        RegisterMenuScreensEvent.ScreenConstructor constructor = screens.get(type);
        Minecraft.getInstance().gui.setScreen(constructor.create(menu, Minecraft.getInstance().player.getInventory(), title));
    }

    public static void closeScreen() {
        Minecraft.getInstance().gui.setScreen(null);
    }

    public static void closeContainerOnServer() {
        StandInGame game = StandInGame.current();
        if (game.player.containerMenu != null) {
            StandInGame.closeMenu(game.player);
        }
    }

    private static void input(double x, double y, Consumer<Screen> action) {
        mouseX = x;
        mouseY = y;
        if (screen() != null) {
            action.accept(screen());
        }
    }

    public static void press(double x, double y, int button) {
        input(x, y, screen -> screen.mouseClicked(new MouseButtonEvent(x, y, button), false));
    }

    public static void release(double x, double y, int button) {
        input(x, y, screen -> screen.mouseReleased(new MouseButtonEvent(x, y, button)));
    }

    // The held mouse has moved by (dx, dy) to (x, y).
    public static void drag(double x, double y, int button, double dx, double dy) {
        input(x, y, screen -> screen.mouseDragged(new MouseButtonEvent(x, y, button), dx, dy));
    }

    /**
     * Each code point is sent as charTyped alone, control characters included, with no keyPressed
     * or keyReleased, so keys the game handles as key presses, such as Enter or Backspace, can't
     * be typed this way.
     */
    public static void type(String text) {
        text.codePoints().forEach(codepoint -> input(mouseX, mouseY, screen -> screen.charTyped(new CharacterEvent(codepoint))));
    }

    public static AbstractWidget widget(String messageStartsWith) {
        return screen() == null ? null : screen().children().stream()
                .filter(widget -> widget.getMessage().getString().startsWith(messageStartsWith)).findFirst().orElse(null);
    }
}
