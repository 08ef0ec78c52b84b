// Stand-in host, client half: posts the mod's client registrations, bakes placeholder models, ticks the client,
// draws frames into recorders and hands screen input to the open screen.
package standin.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.dispatch.BlockModelRotation;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.SingleVariant;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ResolvedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.Entity;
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
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;
import net.neoforged.neoforge.client.model.standalone.UnbakedStandaloneModel;
import net.neoforged.neoforge.client.renderstate.RegisterRenderStateModifiersEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;
import org.slf4j.Logger;

import standin.Registrations;
import standin.StandInGame;

public final class StandInClient {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Identifier PLACEHOLDER_MODEL = Identifier.withDefaultNamespace("block/stand_in_placeholder");
    private static final AABB EVERYWHERE = new AABB(-3.0E7, -2048, -3.0E7, 3.0E7, 2048, 3.0E7);

    private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?, ?>> PROVIDERS = new LinkedHashMap<>();
    private static final Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> RENDERERS = new LinkedHashMap<>();
    private static final Map<EntityType<?>, EntityRenderer<?, ?>> ENTITY_RENDERERS = new LinkedHashMap<>();
    private static final Map<PlayerModelType, EntityRenderer<?, ?>> PLAYER_RENDERERS = new EnumMap<>(PlayerModelType.class);
    private static final List<RegisterRenderStateModifiersEvent.Modifier> MODIFIERS = new ArrayList<>();
    private static final Map<MenuType<?>, RegisterMenuScreensEvent.ScreenConstructor<?, ?>> SCREENS = new LinkedHashMap<>();
    private static final List<RenderPipeline> PIPELINES = new ArrayList<>();
    private static final Map<Identifier, PreparableReloadListener> RELOAD_LISTENERS = new LinkedHashMap<>();
    private static final Map<Identifier, MapCodec<? extends ItemModel.Unbaked>> ITEM_MODEL_TYPES = new LinkedHashMap<>();
    /** Render states are kept per block entity and reused across frames, as the game does. */
    private static final Map<BlockEntity, BlockEntityRenderState> RENDER_STATES = new WeakHashMap<>();

    private static StringBuilder glyphs;
    private static double mouseX = -1;
    private static double mouseY = -1;

    private StandInClient() {
    }

    /** Posts the client registration events on the mod bus, bakes the models and runs the reload listeners. */
    public static void boot(IEventBus modBus, Collection<Block> blocks) {
        Minecraft minecraft = Minecraft.getInstance();
        modBus.post(new EntityRenderersEvent.RegisterRenderers(PROVIDERS));
        BlockEntityRendererProvider.Context context = new BlockEntityRendererProvider.Context(minecraft.font);
        PROVIDERS.forEach((type, provider) -> RENDERERS.put(type, provider.create(context)));
        ENTITY_RENDERERS.put(EntityType.PARROT, livingRenderer(EntityType.PARROT));
        for (PlayerModelType model : PlayerModelType.values()) {
            PLAYER_RENDERERS.put(model, livingRenderer(EntityType.PLAYER));
        }
        modBus.post(new EntityRenderersEvent.AddLayers(ENTITY_RENDERERS, PLAYER_RENDERERS));
        modBus.post(new RegisterRenderStateModifiersEvent(MODIFIERS));
        modBus.post(new RegisterParticleProvidersEvent(minecraft.particleEngine));
        modBus.post(new RegisterColorHandlersEvent.BlockTintSources(minecraft.getBlockColors()));
        modBus.post(new RegisterRenderPipelinesEvent(PIPELINES));
        modBus.post(new RegisterMenuScreensEvent(SCREENS));
        modBus.post(new RegisterItemModelsEvent(ITEM_MODEL_TYPES));
        bakeModels(modBus, blocks);
        modBus.post(new AddClientReloadListenersEvent(RELOAD_LISTENERS));
        ResourceManager resources = ResourceManager.classpath(StandInClient.class.getClassLoader());
        RELOAD_LISTENERS.values().forEach(listener -> listener.reload(resources, ProfilerFiller.EMPTY));
        recordRegistrations(blocks);
    }

    /** What the client registered, into the host's Registrations: ids, or class names where there is no id. */
    private static void recordRegistrations(Collection<Block> blocks) {
        Minecraft minecraft = Minecraft.getInstance();
        RENDERERS.values().forEach(renderer -> Registrations.record("block_entity_renderers", renderer.getClass().getSimpleName()));
        ENTITY_RENDERERS.forEach((type, renderer) -> recordLayers(type.toString(), renderer));
        PLAYER_RENDERERS.forEach((model, renderer) -> recordLayers("player/" + model, renderer));
        MODIFIERS.forEach(modifier -> Registrations.record("render_state_modifiers", modifier.rendererClass().getSimpleName()));
        minecraft.particleEngine.providers().forEach(provider -> Registrations.record("particle_providers", provider.getClass().getName()));
        blocks.stream().filter(block -> !minecraft.getBlockColors().getTintSources(block.defaultBlockState()).isEmpty())
                .forEach(block -> Registrations.record("block_tint_sources", block.toString()));
        minecraft.getModelManager().standaloneModels().keySet().forEach(key -> Registrations.record("standalone_models", key.getName()));
        PIPELINES.forEach(pipeline -> Registrations.record("render_pipelines", pipeline.getLocation().toString()));
        RELOAD_LISTENERS.keySet().forEach(id -> Registrations.record("client_reload_listeners", id.toString()));
        ITEM_MODEL_TYPES.keySet().forEach(id -> Registrations.record("item_model_types", id.toString()));
        minecraft.getModelManager().itemModels().keySet().forEach(id -> Registrations.record("item_models", id.toString()));
    }

    private static void recordLayers(String renderer, EntityRenderer<?, ?> entityRenderer) {
        if (entityRenderer instanceof LivingEntityRenderer<?, ?, ?> living) {
            living.layers().forEach(layer -> Registrations.record("entity_layers", renderer + ":" + layer.getClass().getSimpleName()));
        }
    }

    private static LivingEntityRenderer<LivingEntity, LivingEntityRenderState, EntityModel<LivingEntityRenderState>> livingRenderer(EntityType<?> type) {
        Identifier id = Identifier.parse(type.toString());
        return new LivingEntityRenderer<>(new EntityModel<>(), id.withPath("textures/entity/" + id.getPath() + ".png"),
                LivingEntityRenderState::new);
    }

    /**
     * Each block's states share one placeholder cube, standalone models bake to cubes too; ModelEvent.ModifyBakingResult
     * may replace block state models before they are stored.
     */
    private static void bakeModels(IEventBus modBus, Collection<Block> blocks) {
        ModelManager models = Minecraft.getInstance().getModelManager();
        ModelBaker baker = new ModelBaker();
        ResolvedModel placeholder = baker.getModel(PLACEHOLDER_MODEL);
        Map<BlockState, BlockStateModel> stateModels = new HashMap<>();
        for (Block block : blocks) {
            BlockStateModel cube = new SingleVariant(placeholder.bakeTopGeometry(placeholder.getTopTextureSlots(), baker, BlockModelRotation.IDENTITY));
            for (BlockState state : block.getStateDefinition().getPossibleStates()) {
                stateModels.put(state, cube);
            }
        }
        Map<StandaloneModelKey<?>, UnbakedStandaloneModel<?>> standalone = new LinkedHashMap<>();
        modBus.post(new ModelEvent.RegisterStandalone(standalone));
        standalone.forEach((key, unbaked) -> models.standaloneModels().put(key, unbaked.bake(baker)));
        ModelManager.BakingResult result = new ModelManager.BakingResult(stateModels);
        modBus.post(new ModelEvent.ModifyBakingResult(result));
        models.blockStateModels().putAll(result.blockStateModels());
        itemDefinitions().forEach((itemId, definition) -> bakeItemModel(baker, models, itemId, definition));
    }

    /** Decodes an item definition's model through its registered type codec and bakes it; unknown types are skipped. */
    private static void bakeItemModel(ModelBaker baker, ModelManager models, Identifier itemId, JsonObject definition) {
        JsonObject model = definition.getAsJsonObject("model");
        MapCodec<? extends ItemModel.Unbaked> codec = model == null || !model.has("type") ? null
                : ITEM_MODEL_TYPES.get(Identifier.parse(model.get("type").getAsString()));
        if (codec == null) {
            return;
        }
        try {
            ItemModel.Unbaked unbaked = codec.decode((CompoundTag) JsonOps.INSTANCE.toTag(model)).getOrThrow();
            unbaked.resolveDependencies(baker::getModel);
            models.itemModels().put(itemId, unbaked.bake(new ItemModel.BakingContext(baker), new Matrix4f()));
        } catch (RuntimeException exception) {
            LOGGER.error("Failed to bake item model {}", itemId, exception);
        }
    }

    /** Every assets/<ns>/items/<name>.json in the class path's folders, by item id. */
    private static Map<Identifier, JsonObject> itemDefinitions() {
        Map<Identifier, JsonObject> definitions = new TreeMap<>();
        try {
            for (URL root : Collections.list(StandInClient.class.getClassLoader().getResources("assets"))) {
                if (!"file".equals(root.getProtocol())) {
                    continue;
                }
                try (Stream<Path> files = Files.find(Path.of(root.toURI()), 3, (path, attributes) ->
                        path.getParent().getFileName().toString().equals("items") && path.toString().endsWith(".json"))) {
                    for (Path file : files.toList()) {
                        String name = file.getFileName().toString();
                        definitions.putIfAbsent(Identifier.fromNamespaceAndPath(file.getParent().getParent().getFileName().toString(),
                                name.substring(0, name.length() - 5)), JsonParser.parseString(Files.readString(file)).getAsJsonObject());
                    }
                }
            }
        } catch (IOException | URISyntaxException exception) {
            throw new IllegalStateException(exception);
        }
        return definitions;
    }

    /** A fresh client world: the level and player, a connection, no screen, particles or sounds. */
    public static void startWorld(ClientLevel level, LocalPlayer player) {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.gui.setScreen(null);
        minecraft.particleEngine.clearParticles();
        minecraft.getSoundManager().stop();
        minecraft.level = level;
        minecraft.player = player;
        minecraft.setConnection(new ClientPacketListener());
        RENDER_STATES.clear();
    }

    /** The client's work after ClientTickEvent.Post: the screen, particles, then one tick of sound. */
    public static void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            screen.tick();
        }
        minecraft.particleEngine.tick();
        minecraft.getSoundManager().tick();
    }

    /** Block light of the level at the position, full sky light (the stand-in has no sky). */
    public static int lightAt(Level level, BlockPos pos) {
        return LightCoordsUtil.pack(level.getLightEngine().getBlockLight(pos), 15);
    }

    /**
     * One frame: RenderFrameEvent.Pre; each block entity with a renderer extracts and submits; living entities get
     * their render state, the registered modifiers and their layers; the level stage events with one render pass;
     * the open screen extracts into a recording GuiGraphicsExtractor; RenderFrameEvent.Post.
     */
    public static Frame frame() {
        float partialTick = 0.0F;
        Minecraft minecraft = Minecraft.getInstance();
        DeltaTracker deltaTracker = DeltaTracker.of(partialTick);
        Map<String, Integer> vertices = new LinkedHashMap<>();
        List<String> levelTexts = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre(deltaTracker));
        ClientLevel level = minecraft.level;
        if (level != null) {
            Entity cameraEntity = minecraft.getCameraEntity();
            Vec3 cameraPos = cameraEntity == null ? Vec3.ZERO : cameraEntity.getEyePosition();
            Camera camera = new Camera(cameraPos);
            LevelRenderState levelState = new LevelRenderState();
            levelState.cameraRenderState.pos = cameraPos;
            SubmitNodeCollector collector = new SubmitNodeCollector();
            for (BlockEntity blockEntity : level.loadedBlockEntities()) {
                renderBlockEntity(blockEntity, partialTick, cameraPos, levelState, collector, levelTexts);
            }
            for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, EVERYWHERE)) {
                renderEntity(entity, partialTick, cameraPos, levelState, collector);
            }
            NeoForge.EVENT_BUS.post(new ExtractLevelRenderStateEvent(level, camera, levelState));
            NeoForge.EVENT_BUS.post(new PrepareRenderBuffersEvent(levelState));
            RenderPass pass = new RenderPass();
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent.AfterOpaqueFeatures(level, levelState, pass));
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent.AfterTranslucentFeatures(level, levelState, pass));
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent.AfterLevel(level, levelState, pass));
            for (Map.Entry<String, BufferBuilder> entry : collector.buffers().entrySet()) {
                vertices.merge(entry.getKey(), entry.getValue().vertexCount(), Integer::sum);
            }
            for (RenderPass.Draw draw : pass.draws()) {
                vertices.merge(String.valueOf(draw.pipeline().getLocation()), draw.vertexCount(), Integer::sum);
            }
        }
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
            screen.extractRenderState(graphics, (int) mouseX, (int) mouseY, partialTick);
            texts.addAll(graphics.texts());
        }
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Post(deltaTracker));
        return new Frame(vertices, texts, levelTexts);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void renderBlockEntity(BlockEntity blockEntity, float partialTick, Vec3 cameraPos, LevelRenderState levelState,
                                          SubmitNodeCollector collector, List<String> levelTexts) {
        BlockEntityRenderer renderer = RENDERERS.get(blockEntity.getType());
        if (renderer == null || !renderer.shouldRender(blockEntity, cameraPos)) {
            return;
        }
        BlockEntityRenderState state = RENDER_STATES.computeIfAbsent(blockEntity, key -> renderer.createRenderState());
        glyphs = new StringBuilder();
        try {
            renderer.extractRenderState(blockEntity, state, partialTick, cameraPos, null);
            if (!glyphs.isEmpty()) {
                levelTexts.add(glyphs.toString());
            }
        } finally {
            glyphs = null;
        }
        BlockPos pos = blockEntity.getBlockPos();
        PoseStack poseStack = new PoseStack();
        poseStack.translate(pos.getX() - cameraPos.x, pos.getY() - cameraPos.y, pos.getZ() - cameraPos.z);
        renderer.submit(state, poseStack, collector, levelState.cameraRenderState);
    }

    /** Players use the wide player renderer; the camera's own player is drawn too (a third-person view). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void renderEntity(LivingEntity entity, float partialTick, Vec3 cameraPos, LevelRenderState levelState,
                                     SubmitNodeCollector collector) {
        EntityRenderer renderer = entity instanceof Player ? PLAYER_RENDERERS.get(PlayerModelType.WIDE)
                : ENTITY_RENDERERS.get(entity.getType());
        if (renderer == null) {
            return;
        }
        EntityRenderState state = renderer.createRenderState(entity, partialTick);
        for (RegisterRenderStateModifiersEvent.Modifier modifier : MODIFIERS) {
            if (modifier.rendererClass().isInstance(renderer)) {
                modifier.modifier().accept(entity, state);
            }
        }
        PoseStack poseStack = new PoseStack();
        poseStack.translate(state.x - cameraPos.x, state.y - cameraPos.y, state.z - cameraPos.z);
        renderer.submit(state, poseStack, collector, levelState.cameraRenderState);
    }

    /** Called by glyphs as they render: the character joins the level text of the block entity being extracted. */
    public static void recordGlyph(int codepoint) {
        if (glyphs != null) {
            glyphs.appendCodePoint(codepoint);
        }
    }

    public static Screen screen() {
        return Minecraft.getInstance().gui.screen();
    }

    /** Opens the screen registered for the menu type through RegisterMenuScreensEvent. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void openScreen(MenuType<?> type, AbstractContainerMenu menu, Component title) {
        RegisterMenuScreensEvent.ScreenConstructor constructor = SCREENS.get(type);
        if (constructor == null) {
            LOGGER.warn("No screen registered for menu type {}", type);
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.gui.setScreen(constructor.create(menu, minecraft.player.getInventory(), title));
    }

    public static void closeScreen() {
        Minecraft.getInstance().gui.setScreen(null);
    }

    /** The client closed its menu: the server's menu closes too. */
    public static void closeContainerOnServer() {
        StandInGame game = StandInGame.current();
        if (game.player.containerMenu != null) {
            StandInGame.closeMenu(game.player);
        }
    }

    /** Hands the open screen an input with the mouse at (x, y). */
    private static void input(double x, double y, Consumer<Screen> action) {
        mouseX = x;
        mouseY = y;
        Screen screen = screen();
        if (screen != null) {
            action.accept(screen);
        }
    }

    public static void press(double x, double y, int button) {
        input(x, y, screen -> screen.mouseClicked(new MouseButtonEvent(x, y, button), false));
    }

    public static void release(double x, double y, int button) {
        input(x, y, screen -> screen.mouseReleased(new MouseButtonEvent(x, y, button)));
    }

    /** The mouse, held at (x, y), moves by (dx, dy). */
    public static void drag(double x, double y, int button, double dx, double dy) {
        input(x + dx, y + dy, screen -> screen.mouseDragged(new MouseButtonEvent(x + dx, y + dy, button), dx, dy));
    }

    public static void scroll(double x, double y, double amount) {
        input(x, y, screen -> screen.mouseScrolled(x, y, 0.0, amount));
    }

    public static void key(int keyCode) {
        input(mouseX, mouseY, screen -> screen.keyPressed(new KeyEvent(keyCode)));
    }

    public static void type(String text) {
        text.codePoints().forEach(codepoint -> input(mouseX, mouseY, screen -> screen.charTyped(new CharacterEvent(codepoint, 0))));
    }

    /** The open screen's first widget whose message starts so, or null. */
    public static AbstractWidget widget(String messageStartsWith) {
        Screen screen = screen();
        if (screen == null) {
            return null;
        }
        for (AbstractWidget widget : screen.children()) {
            if (widget.getMessage() != null && widget.getMessage().getString().startsWith(messageStartsWith)) {
                return widget;
            }
        }
        return null;
    }

    /** The screen constructors registered by menu type (RegisterMenuScreensEvent). */
    public static Map<MenuType<?>, RegisterMenuScreensEvent.ScreenConstructor<?, ?>> menuScreens() {
        return Collections.unmodifiableMap(SCREENS);
    }
}
