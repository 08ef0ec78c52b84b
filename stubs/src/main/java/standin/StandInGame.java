// Stand-in host: boots the mod on real event buses, runs one server and one client level with a player, and drives them.
package standin;

import com.oblavik.stagebox.StageBox;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Stream;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import standin.client.Frame;
import standin.client.StandInClient;

public final class StandInGame {
    private static final UUID PLAYER_UUID = UUID.nameUUIDFromBytes("StandInPlayer".getBytes());
    private static final Map<Object, Identifier> IDS = new IdentityHashMap<>();
    private static final List<BlockState> STATES = new ArrayList<>();
    private static IEventBus modBus;
    private static StandInGame current;
    private static int nextContainerId = 1;

    public final Path gameDir;
    public final ServerLevel server;
    public final ClientLevel client;
    public final ServerPlayer player;
    public final LocalPlayer localPlayer;
    private String disconnectReason;

    private StandInGame(Path gameDir) {
        this.gameDir = gameDir;
        this.server = new ServerLevel(Level.OVERWORLD, gameDir.resolve("world"));
        this.client = new ClientLevel(Level.OVERWORLD);
        this.server.mirror = client;
        this.player = new ServerPlayer(server, PLAYER_UUID, "Player");
        this.localPlayer = new LocalPlayer(client, PLAYER_UUID, "Player");
        teleport(0.5, 64.0, 0.5);
    }

    public static void main(String[] args) {
        StandInGame.start();
        registrations().lists().forEach((category, ids) -> {
            System.out.println(category + " (" + ids.size() + "):");
            ids.forEach(id -> System.out.println("  " + id));
        });
    }

    public static StandInGame start() {
        try {
            return start(Files.createTempDirectory("stagebox-game"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized StandInGame start(Path gameDir) {
        if (current != null) {
            current.world(true);
            current.server.save();
            NeoForge.EVENT_BUS.post(new LevelEvent.Unload(current.server));
            NeoForge.EVENT_BUS.post(new LevelEvent.Unload(current.client));
        }
        FMLPaths.GAMEDIR.set(gameDir);
        if (!boot()) {
            // Registrations stay (they are static); each game is a fresh launch in its folder, so common setup runs again.
            modBus.post(new FMLCommonSetupEvent()).runEnqueuedWork();
        }
        current = new StandInGame(gameDir);
        StandInClient.startWorld(current.client, current.localPlayer);
        NeoForge.EVENT_BUS.post(new ServerStartingEvent());
        current.world(false);
        return current;
    }

    // The stand-in's world file: written at a restart, read back as the player joins.
    private void world(boolean save) {
        Path file = gameDir.resolve("standin_world.dat");
        try {
            if (save) {
                Files.createDirectories(gameDir);
                try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(file))) {
                    out.writeObject(server.saveWorld(STATES));
                }
            } else if (Files.isRegularFile(file)) {
                try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(file))) {
                    server.restoreWorld((Object[]) in.readObject(), STATES);
                }
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static StandInGame current() {
        if (current == null) {
            throw new IllegalStateException("No stand-in game is running");
        }
        return current;
    }

    public static Registrations registrations() {
        if (modBus == null) {
            start();
        }
        return Registrations.recorded();
    }

    public static Identifier idOf(Object registered) {
        return IDS.get(registered);
    }

    private static boolean boot() {
        if (modBus != null) {
            return false;
        }
        modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        ModContainer container = new ModContainer();
        new StageBox(modBus, container);
        addEventBusSubscribers();

        List<Block> blocks = new ArrayList<>();
        Map<Identifier, CreativeModeTab> tabs = new LinkedHashMap<>();
        for (var category : List.<Map.Entry<String, ResourceKey<? extends Registry<?>>>>of(Map.entry("blocks", Registries.BLOCK),
                Map.entry("items", Registries.ITEM), Map.entry("block_entity_types", Registries.BLOCK_ENTITY_TYPE),
                Map.entry("menus", Registries.MENU), Map.entry("particle_types", Registries.PARTICLE_TYPE),
                Map.entry("creative_tabs", Registries.CREATIVE_MODE_TAB))) {
            modBus.post(new RegisterEvent(category.getValue())).getEntries().forEach((id, value) -> {
                Registrations.record(category.getKey(), id.toString());
                IDS.put(value, id);
                if (value instanceof Block block) {
                    blocks.add(block);
                    STATES.addAll(block.getStateDefinition().getPossibleStates());
                } else if (value instanceof CreativeModeTab tab) {
                    tabs.put(id, tab);
                }
            });
        }
        container.getConfigs().forEach(config -> Registrations.record("configs", config.type() + " " + config.fileName()));
        modBus.post(new FMLCommonSetupEvent()).runEnqueuedWork();
        RegisterPayloadHandlersEvent payloads = modBus.post(new RegisterPayloadHandlersEvent());
        RegisterClientPayloadHandlersEvent clientPayloads = modBus.post(new RegisterClientPayloadHandlersEvent());
        StandInNetwork.register(payloads, clientPayloads);
        StandInClient.boot(modBus, blocks);

        tabs.forEach((id, tab) -> tabContents(tab, ResourceKey.create(Registries.CREATIVE_MODE_TAB, id))
                .forEach(item -> Registrations.record("stagebox_tab", IDS.get(item).toString())));
        tabContents(null, CreativeModeTabs.BUILDING_BLOCKS)
                .forEach(item -> Registrations.record("building_blocks", IDS.get(item).toString()));
        return true;
    }

    private static List<Item> tabContents(CreativeModeTab tab, ResourceKey<CreativeModeTab> key) {
        List<Item> items = new ArrayList<>();
        if (tab != null) {
            tab.buildContents(new CreativeModeTab.ItemDisplayParameters());
            tab.getDisplayItems().forEach(stack -> items.add(stack.getItem()));
        }
        items.addAll(modBus.post(new BuildCreativeModeTabContentsEvent(key)).getItems());
        return items;
    }

    private static void addEventBusSubscribers() {
        for (Class<?> type : modClasses()) {
            if (!type.isAnnotationPresent(EventBusSubscriber.class)) {
                continue;
            }
            for (Method method : type.getDeclaredMethods()) {
                SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
                if (subscribe == null || !Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1) {
                    continue;
                }
                Class<? extends Event> eventType = method.getParameterTypes()[0].asSubclass(Event.class);
                IEventBus bus = IModBusEvent.class.isAssignableFrom(eventType) ? modBus : NeoForge.EVENT_BUS;
                method.setAccessible(true);
                bus.addListener(subscribe.priority(), subscribe.receiveCanceled(), eventType, event -> invoke(method, event));
            }
        }
    }

    private static void invoke(Method method, Event event) {
        try {
            method.invoke(null, event);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException runtime ? runtime : new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    // Every class of the mod's package in the folder or jar that holds the mod.
    private static List<Class<?>> modClasses() {
        List<Class<?>> classes = new ArrayList<>();
        try {
            Path root = Path.of(StageBox.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            Path base = Files.isDirectory(root) ? root : FileSystems.newFileSystem(root).getPath("/");
            try (Stream<Path> files = Files.walk(base.resolve(StageBox.class.getPackageName().replace('.', '/')))) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                    String name = base.relativize(file).toString().replace('/', '.');
                    classes.add(Class.forName(name.substring(0, name.length() - 6), false, StageBox.class.getClassLoader()));
                }
            }
        } catch (IOException | URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return classes;
    }

    /**
     * Only the Post events are posted, so LevelTickEvent.Pre and ClientTickEvent.Pre, which
     * NeoForge posts each tick, never reach a listener here, and the client's time is copied from
     * the server rather than counted by itself.
     */
    public void tick() {
        server.setGameTime(server.getGameTime() + 1);
        server.tickBlockEntities();
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(server));
        if (player.containerMenu != null && !player.containerMenu.stillValid(player)) {
            player.closeContainer();
        }
        client.setGameTime(server.getGameTime());
        client.tickBlockEntities();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        StandInClient.tick();
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            tick();
        }
    }

    /**
     * Placement calls getStateForPlacement and setBlock directly instead of going through the
     * item's use, so the clicked face is always UP, no sound plays and the fresh stack is never
     * used up; a non-block item still turns both players before returning false.
     */
    public boolean place(Item item, BlockPos pos, Direction lookDirection) {
        for (Player user : List.of(player, localPlayer)) {
            user.setYRot(lookDirection.toYRot());
            user.setXRot(-90.0F * lookDirection.getStepY());
        }
        if (!(item instanceof BlockItem blockItem)) {
            return false;
        }
        ItemStack stack = new ItemStack(item);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        BlockPlaceContext context = new BlockPlaceContext(server, player, InteractionHand.MAIN_HAND, stack, hit);
        if (!server.getBlockState(pos).canBeReplaced(context)) {
            return false;
        }
        Block block = blockItem.getBlock();
        BlockState state = block.getStateForPlacement(context);
        if (state == null || !server.setBlock(pos, state, 3)) {
            return false;
        }
        block.setPlacedBy(server, pos, state, player, stack);
        return true;
    }

    public InteractionResult use(BlockPos pos) {
        InteractionResult result = use(server, player, pos);
        use(client, localPlayer, pos);
        return result;
    }

    /**
     * Vanilla first offers the held stack to useItemOn and falls back to useWithoutItem only when
     * that passes; here the hand counts as empty, so only useWithoutItem runs, and only the server
     * side's result is returned.
     */
    private static InteractionResult use(Level level, Player user, BlockPos pos) {
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(
                new PlayerInteractEvent.RightClickBlock(user, InteractionHand.MAIN_HAND, pos));
        if (event.isCanceled()) {
            return event.getCancellationResult();
        }
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        return level.getBlockState(pos).useWithoutItem(level, user, hit);
    }

    public void sneak(boolean sneaking) {
        player.setShiftKeyDown(sneaking);
        localPlayer.setShiftKeyDown(sneaking);
    }

    /**
     * Only playerWillDestroy runs before removal; NeoForge's BlockEvent.BreakEvent, destroy and
     * playerDestroy are skipped, so breaking gives no drops or experience.
     */
    public void breakBlock(BlockPos pos) {
        BlockState state = server.getBlockState(pos);
        state.getBlock().playerWillDestroy(server, pos, state, player);
        server.removeBlock(pos, false);
    }

    public void teleport(double x, double y, double z) {
        player.setPos(x, y, z);
        localPlayer.setPos(x, y, z);
    }

    public static void openMenu(ServerPlayer serverPlayer, MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        StandInGame game = current();
        if (serverPlayer.containerMenu != null) {
            closeMenu(serverPlayer);
        }
        // Ids only count up from 1, where ServerPlayer wraps them within 1 to 100.
        int containerId = nextContainerId++;
        AbstractContainerMenu menu = provider.createMenu(containerId, serverPlayer.getInventory(), serverPlayer);
        serverPlayer.containerMenu = menu;
        ByteBuf bytes = Unpooled.buffer();
        extraData.accept(new RegistryFriendlyByteBuf(bytes));
        MenuType<?> type = menu.getType();
        // The client menu is built at once from the same buffer the extra data went into, with no
        // packet in between.
        AbstractContainerMenu clientMenu = type.create(containerId, game.localPlayer.getInventory(), new RegistryFriendlyByteBuf(bytes));
        game.localPlayer.containerMenu = clientMenu;
        StandInClient.openScreen(type, clientMenu, provider.getDisplayName());
    }

    public static void closeMenu(ServerPlayer serverPlayer) {
        StandInGame game = current();
        if (serverPlayer.containerMenu != null) {
            serverPlayer.containerMenu.removed(serverPlayer);
            serverPlayer.containerMenu = null;
        }
        if (game.localPlayer.containerMenu != null) {
            game.localPlayer.containerMenu.removed(game.localPlayer);
            game.localPlayer.containerMenu = null;
            StandInClient.closeScreen();
        }
    }

    public Screen screen() {
        return StandInClient.screen();
    }

    public void click(double x, double y, int button) {
        press(x, y, button);
        release(x, y, button);
    }

    public void press(double x, double y, int button) {
        StandInClient.press(x, y, button);
    }

    public void release(double x, double y, int button) {
        StandInClient.release(x, y, button);
    }

    public void drag(double x, double y, int button, double dx, double dy) {
        StandInClient.drag(x, y, button, dx, dy);
    }

    public void type(String text) {
        StandInClient.type(text);
    }

    public AbstractWidget widget(String messageStartsWith) {
        return StandInClient.widget(messageStartsWith);
    }

    public void clickWidget(String messageStartsWith) {
        AbstractWidget widget = widget(messageStartsWith);
        if (widget == null) {
            throw new IllegalArgumentException("No widget whose message starts with " + messageStartsWith);
        }
        click(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0, 0);
    }

    public Frame frame() {
        return StandInClient.frame();
    }

    public void deliverToServer(CustomPacketPayload payload) {
        StandInNetwork.deliver(this, payload, PacketFlow.SERVERBOUND, player);
    }

    public String disconnectReason() {
        return disconnectReason;
    }

    /**
     * A disconnect only stores the reason's text; the game keeps running and payloads are still
     * delivered.
     */
    void disconnected(Component reason) {
        disconnectReason = reason.getString();
    }

}
