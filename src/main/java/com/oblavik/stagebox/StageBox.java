/*
 * Registers every block, item, block entity type, particle type, menu type and the creative tab
 * the mod adds, then hooks server-side game events that drive the fixtures at run time. The static
 * fields only declare deferred registry entries: their factory lambdas run later, when the
 * registers attached in the constructor are populated on the mod event bus, so item and
 * block-entity factories can call .get() on block suppliers safely. The helper methods at the
 * bottom supply shared property presets and also run during static initialisation, because field
 * initialisers call them. At run time, each server level tick drains pending work queued by the
 * pixel light, speaker wire, speaker playback and lighting systems. Chunk load and chunk ticket
 * events feed the lighting queues, level unload clears per-level state in each system, and a
 * sneaking main-hand right-click on a line array speaker or floodlight opens the fixture editor.
 */
package com.oblavik.stagebox;

import com.mojang.logging.LogUtils;
import com.oblavik.stagebox.block.DjControllerBlock;
import com.oblavik.stagebox.block.DjControllerPartBlock;
import com.oblavik.stagebox.block.DjControllerVariant;
import com.oblavik.stagebox.block.FloodlightLightBlock;
import com.oblavik.stagebox.block.GroupSwitchBlock;
import com.oblavik.stagebox.block.LineArraySpeakerBlock;
import com.oblavik.stagebox.block.PixelLightBlock;
import com.oblavik.stagebox.block.SmokeMachineBlock;
import com.oblavik.stagebox.block.SparkFountainBlock;
import com.oblavik.stagebox.block.SpeakerWireBlock;
import com.oblavik.stagebox.block.StageBoxSpeakerBlock;
import com.oblavik.stagebox.block.StageBoxSpeakerPartBlock;
import com.oblavik.stagebox.block.StageDecorBlock;
import com.oblavik.stagebox.block.StageFloodlightBlock;
import com.oblavik.stagebox.block.StageLedScreenBlock;
import com.oblavik.stagebox.block.StageLedScreenPartBlock;
import com.oblavik.stagebox.block.StageLightBlock;
import com.oblavik.stagebox.block.StageTrussBlock;
import com.oblavik.stagebox.block.StageTrussCornerBlock;
import com.oblavik.stagebox.block.TrackingSpotlightBlock;
import com.oblavik.stagebox.block.entity.DjControllerBlockEntity;
import com.oblavik.stagebox.block.entity.FloodlightLightBlockEntity;
import com.oblavik.stagebox.block.entity.GroupSwitchBlockEntity;
import com.oblavik.stagebox.block.entity.LineArraySpeakerBlockEntity;
import com.oblavik.stagebox.block.entity.PixelLightBlockEntity;
import com.oblavik.stagebox.block.entity.SmokeMachineBlockEntity;
import com.oblavik.stagebox.block.entity.SparkFountainBlockEntity;
import com.oblavik.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.oblavik.stagebox.block.entity.StageFloodlightBlockEntity;
import com.oblavik.stagebox.block.entity.StageLedScreenBlockEntity;
import com.oblavik.stagebox.block.entity.StageLightBlockEntity;
import com.oblavik.stagebox.block.entity.TrackingSpotlightBlockEntity;
import com.oblavik.stagebox.floodlight.StageFloodlightLighting;
import com.oblavik.stagebox.light.StageBoxEmitterLighting;
import com.oblavik.stagebox.light.StageLightType;
import com.oblavik.stagebox.menu.GroupSwitchMenu;
import com.oblavik.stagebox.menu.StageBoxSpeakerMenu;
import com.oblavik.stagebox.menu.StageLedScreenMenu;
import com.oblavik.stagebox.network.FixtureEditorPackets;
import com.oblavik.stagebox.network.StageBoxNetwork;
import com.oblavik.stagebox.pixel.PixelLightNetworkManager;
import com.oblavik.stagebox.speaker.StageBoxMusicLibrary;
import com.oblavik.stagebox.speaker.StageBoxSpeakerWireNetwork;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ChunkLevel;
import net.minecraft.server.level.FullChunkStatus;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.ChunkTicketLevelUpdatedEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

@Mod(StageBox.MODID)
public class StageBox {

    public static final String MODID = "stagebox";
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Fixes the order in which the sixteen speaker wire items appear in the creative tab and the
     * Building Blocks tab. Both listing loops call SPEAKER_WIRE_ITEMS.get(color).get() with no
     * null check, so every color listed here must also be passed to registerSpeakerWire below, or
     * building the tab fails.
     */
    public static final DyeColor[] SPEAKER_WIRE_COLOR_ORDER = {
            DyeColor.BLACK, DyeColor.RED, DyeColor.BLUE, DyeColor.GREEN,
            DyeColor.YELLOW, DyeColor.WHITE, DyeColor.ORANGE, DyeColor.PINK,
            DyeColor.PURPLE, DyeColor.CYAN, DyeColor.LIME, DyeColor.LIGHT_BLUE,
            DyeColor.MAGENTA, DyeColor.GRAY, DyeColor.LIGHT_GRAY, DyeColor.BROWN,
    };

    /**
     * Filled as a side effect of registerSpeakerWire. Java runs static initialisers in text order,
     * so these maps must stay declared above the *_SPEAKER_WIRE fields; if they were moved below
     * them, the put calls would hit a null map during class initialisation.
     */
    public static final Map<DyeColor, Supplier<Block>> SPEAKER_WIRES = new EnumMap<>(DyeColor.class);
    public static final Map<DyeColor, Supplier<Item>> SPEAKER_WIRE_ITEMS = new EnumMap<>(DyeColor.class);

    /**
     * Every register used by the field initialisers below must be declared before them for the
     * same text-order reason; each one is attached to the mod event bus in the constructor, and
     * only then are its entries actually created.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(Registries.BLOCK, MODID);
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(Registries.ITEM, MODID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MODID);
    public static final DeferredRegister<MenuType<?>> MENU_TYPES =
            DeferredRegister.create(Registries.MENU, MODID);
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, MODID);
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);

    /**
     * The light function is evaluated per block state, so the speaker gives light level 8 only
     * while its ACTIVE property is true and none otherwise; toggling ACTIVE is enough to change
     * the light.
     */
    public static final Supplier<Block> STAGEBOX_SPEAKER = BLOCKS.register("stagebox_speaker",
            key -> new StageBoxSpeakerBlock(BlockBehaviour.Properties.of()
                    .setId(ResourceKey.create(Registries.BLOCK, key))
                    .mapColor(MapColor.COLOR_BLACK)
                    .strength(2.0f, 6.0f)
                    .noOcclusion()
                    .lightLevel(state -> state.getValue(StageBoxSpeakerBlock.ACTIVE) ? 8 : 0)
                    .sound(SoundType.WOOD))
    );

    /**
     * Shares the speaker's strength, map color and sound but has no light function, so it never
     * emits block light whatever its state.
     */
    public static final Supplier<Block> STAGEBOX_SPEAKER_PART = BLOCKS.register("stagebox_speaker_part",
            key -> new StageBoxSpeakerPartBlock(BlockBehaviour.Properties.of()
                    .setId(ResourceKey.create(Registries.BLOCK, key))
                    .mapColor(MapColor.COLOR_BLACK)
                    .strength(2.0f, 6.0f)
                    .noOcclusion()
                    .sound(SoundType.WOOD))
    );

    /**
     * The laser and the disco ball use the same StageLightBlock class and differ only in the
     * StageLightType passed after the properties and in their active light level (10 here, 8 for
     * the disco ball). They also share one block entity type, STAGE_LIGHT_BLOCK_ENTITY.
     */
    public static final Supplier<Block> STAGE_LASER_LIGHT = BLOCKS.register("stage_laser_light",
            key -> new StageLightBlock(BlockBehaviour.Properties.of()
                    .setId(ResourceKey.create(Registries.BLOCK, key))
                    .mapColor(MapColor.COLOR_BLACK)
                    .strength(1.5f, 4.0f)
                    .noOcclusion()
                    .lightLevel(state -> state.getValue(StageLightBlock.ACTIVE) ? 10 : 0)
                    .sound(SoundType.METAL), StageLightType.LASER)
    );

    public static final Supplier<Block> DISCO_BALL_LIGHT = BLOCKS.register("disco_ball_light",
            key -> new StageLightBlock(BlockBehaviour.Properties.of()
                    .setId(ResourceKey.create(Registries.BLOCK, key))
                    .mapColor(MapColor.METAL)
                    .strength(1.5f, 4.0f)
                    .noOcclusion()
                    .lightLevel(state -> state.getValue(StageLightBlock.ACTIVE) ? 8 : 0)
                    .sound(SoundType.METAL), StageLightType.DISCO_BALL)
    );

    /**
     * The light function ignores the state, so every LED screen block gives a constant light level
     * of 2 even when its content is idle.
     */
    public static final Supplier<Block> STAGE_LED_SCREEN = BLOCKS.register("stage_led_screen",
            key -> new StageLedScreenBlock(BlockBehaviour.Properties.of()
                    .setId(ResourceKey.create(Registries.BLOCK, key))
                    .mapColor(MapColor.COLOR_BLACK)
                    .strength(1.8f, 6.0f)
                    .noOcclusion()
                    .lightLevel(state -> 2)
                    .sound(SoundType.METAL))
    );

    public static final Supplier<Block> STAGE_LED_SCREEN_PART = BLOCKS.register("stage_led_screen_part",
            key -> new StageLedScreenPartBlock(BlockBehaviour.Properties.of()
                    .setId(ResourceKey.create(Registries.BLOCK, key))
                    .mapColor(MapColor.COLOR_BLACK)
                    .strength(1.8f, 6.0f)
                    .noOcclusion()
                    .sound(SoundType.METAL))
    );

    /**
     * No lightLevel is set here, so the pixel light emits no block light through its properties;
     * any glow it shows is not block light from this registration.
     */
    public static final Supplier<Block> PIXEL_LIGHT = BLOCKS.register("pixel_light",
            key -> new PixelLightBlock(BlockBehaviour.Properties.of()
                    .setId(ResourceKey.create(Registries.BLOCK, key))
                    .mapColor(MapColor.COLOR_CYAN)
                    .strength(0.8f, 3.0f)
                    .noOcclusion()
                    .sound(SoundType.GLASS))
    );

    public static final Supplier<Block> TRACKING_SPOTLIGHT = BLOCKS.register("tracking_spotlight",
            key -> new TrackingSpotlightBlock(BlockBehaviour.Properties.of()
                    .setId(ResourceKey.create(Registries.BLOCK, key))
                    .mapColor(MapColor.METAL)
                    .strength(1.8f, 5.0f)
                    .noOcclusion()
                    .lightLevel(state -> state.getValue(TrackingSpotlightBlock.ACTIVE) ? 8 : 0)
                    .sound(SoundType.METAL))
    );

    /**
     * The smoke machine and spark fountain use the same metal preset values as deviceBlock but are
     * spelled out inline, and neither has a light function.
     */
    public static final Supplier<Block> SMOKE_MACHINE = BLOCKS.register("smoke_machine",
            key -> new SmokeMachineBlock(BlockBehaviour.Properties.of()
                    .setId(ResourceKey.create(Registries.BLOCK, key))
                    .mapColor(MapColor.METAL)
                    .strength(1.8f, 5.0f)
                    .noOcclusion()
                    .sound(SoundType.METAL))
    );

    /**
     * Each call registers both the block and its item and records them in SPEAKER_WIRES and
     * SPEAKER_WIRE_ITEMS, so these sixteen lines are what fill the maps used by the creative
     * listings.
     */
    public static final Supplier<Block> BLACK_SPEAKER_WIRE = registerSpeakerWire(DyeColor.BLACK);
    public static final Supplier<Block> RED_SPEAKER_WIRE = registerSpeakerWire(DyeColor.RED);
    public static final Supplier<Block> BLUE_SPEAKER_WIRE = registerSpeakerWire(DyeColor.BLUE);
    public static final Supplier<Block> GREEN_SPEAKER_WIRE = registerSpeakerWire(DyeColor.GREEN);
    public static final Supplier<Block> YELLOW_SPEAKER_WIRE = registerSpeakerWire(DyeColor.YELLOW);
    public static final Supplier<Block> WHITE_SPEAKER_WIRE = registerSpeakerWire(DyeColor.WHITE);
    public static final Supplier<Block> ORANGE_SPEAKER_WIRE = registerSpeakerWire(DyeColor.ORANGE);
    public static final Supplier<Block> PINK_SPEAKER_WIRE = registerSpeakerWire(DyeColor.PINK);
    public static final Supplier<Block> PURPLE_SPEAKER_WIRE = registerSpeakerWire(DyeColor.PURPLE);
    public static final Supplier<Block> CYAN_SPEAKER_WIRE = registerSpeakerWire(DyeColor.CYAN);
    public static final Supplier<Block> LIME_SPEAKER_WIRE = registerSpeakerWire(DyeColor.LIME);
    public static final Supplier<Block> LIGHT_BLUE_SPEAKER_WIRE = registerSpeakerWire(DyeColor.LIGHT_BLUE);
    public static final Supplier<Block> MAGENTA_SPEAKER_WIRE = registerSpeakerWire(DyeColor.MAGENTA);
    public static final Supplier<Block> GRAY_SPEAKER_WIRE = registerSpeakerWire(DyeColor.GRAY);
    public static final Supplier<Block> LIGHT_GRAY_SPEAKER_WIRE = registerSpeakerWire(DyeColor.LIGHT_GRAY);
    public static final Supplier<Block> BROWN_SPEAKER_WIRE = registerSpeakerWire(DyeColor.BROWN);

    public static final Supplier<Block> SPARK_FOUNTAIN = BLOCKS.register("spark_fountain",
            key -> new SparkFountainBlock(BlockBehaviour.Properties.of()
                    .setId(ResourceKey.create(Registries.BLOCK, key))
                    .mapColor(MapColor.METAL)
                    .strength(1.8f, 5.0f)
                    .noOcclusion()
                    .sound(SoundType.METAL))
    );

    /**
     * Ten DJ controller variants, each a separate block whose registry id comes from the variant.
     * All of them emit light level 8 while ACTIVE, through registerDjControllerBlock.
     */
    public static final Supplier<Block> DJ_CONTROLLER = registerDjControllerBlock(DjControllerVariant.ORIGINAL);
    public static final Supplier<Block> DJ_CONTROLLER_BLUE = registerDjControllerBlock(DjControllerVariant.BLUE);
    public static final Supplier<Block> DJ_CONTROLLER_CYAN = registerDjControllerBlock(DjControllerVariant.CYAN);
    public static final Supplier<Block> DJ_CONTROLLER_GREEN = registerDjControllerBlock(DjControllerVariant.GREEN);
    public static final Supplier<Block> DJ_CONTROLLER_ORANGE = registerDjControllerBlock(DjControllerVariant.ORANGE);
    public static final Supplier<Block> DJ_CONTROLLER_PINK = registerDjControllerBlock(DjControllerVariant.PINK);
    public static final Supplier<Block> DJ_CONTROLLER_PURPLE = registerDjControllerBlock(DjControllerVariant.PURPLE);
    public static final Supplier<Block> DJ_CONTROLLER_RED = registerDjControllerBlock(DjControllerVariant.RED);
    public static final Supplier<Block> DJ_CONTROLLER_WHITE = registerDjControllerBlock(DjControllerVariant.WHITE);
    public static final Supplier<Block> DJ_CONTROLLER_YELLOW = registerDjControllerBlock(DjControllerVariant.YELLOW);
    /**
     * Holds the block suppliers in the same variant order as DJ_CONTROLLER_ITEMS, so index i in
     * both lists refers to the same variant; keep the two lists in step when adding a variant.
     */
    public static final List<Supplier<Block>> DJ_CONTROLLER_BLOCKS = List.of(
            DJ_CONTROLLER,
            DJ_CONTROLLER_BLUE,
            DJ_CONTROLLER_CYAN,
            DJ_CONTROLLER_GREEN,
            DJ_CONTROLLER_ORANGE,
            DJ_CONTROLLER_PINK,
            DJ_CONTROLLER_PURPLE,
            DJ_CONTROLLER_RED,
            DJ_CONTROLLER_WHITE,
            DJ_CONTROLLER_YELLOW
    );

    public static final Supplier<Block> DJ_CONTROLLER_PART = BLOCKS.register("dj_controller_part",
            key -> new DjControllerPartBlock(BlockBehaviour.Properties.of()
                    .setId(ResourceKey.create(Registries.BLOCK, key))
                    .mapColor(MapColor.METAL)
                    .strength(1.8f, 5.0f)
                    .noOcclusion()
                    .sound(SoundType.METAL))
    );

    /**
     * The group switch and the line array speaker use the same preset values as deviceBlock but
     * are written out inline.
     */
    public static final Supplier<Block> GROUP_SWITCH = BLOCKS.register("group_switch",
            key -> new GroupSwitchBlock(BlockBehaviour.Properties.of()
                    .setId(ResourceKey.create(Registries.BLOCK, key))
                    .mapColor(MapColor.COLOR_BLACK)
                    .strength(1.8f, 5.0f)
                    .noOcclusion()
                    .sound(SoundType.METAL))
    );

    public static final Supplier<Block> LINE_ARRAY_SPEAKER = BLOCKS.register("line_array_speaker",
            key -> new LineArraySpeakerBlock(BlockBehaviour.Properties.of()
                    .setId(ResourceKey.create(Registries.BLOCK, key))
                    .mapColor(MapColor.COLOR_BLACK)
                    .strength(1.8f, 5.0f)
                    .noOcclusion()
                    .sound(SoundType.METAL))
    );

    // ── Stage floodlight (4-tier) ───────────────────────────────────────
    public static final Supplier<Block> STAGE_FLOODLIGHT = deviceBlock("stage_floodlight",
            StageFloodlightBlock::new);
    /**
     * The LARGE, XL and MEGA tiers go through floodlight(), which passes the tier to the
     * two-argument constructor. The base floodlight above goes through deviceBlock with the
     * one-argument constructor, so its tier is whatever that constructor chooses. All four tiers
     * end up with identical metal properties.
     */
    public static final Supplier<Block> STAGE_FLOODLIGHT_LARGE = floodlight("stage_floodlight_large",
            StageFloodlightBlock.Tier.LARGE);
    public static final Supplier<Block> STAGE_FLOODLIGHT_XL = floodlight("stage_floodlight_xl",
            StageFloodlightBlock.Tier.XL);
    public static final Supplier<Block> STAGE_FLOODLIGHT_MEGA = floodlight("stage_floodlight_mega",
            StageFloodlightBlock.Tier.MEGA);

    /**
     * The properties make this block non-colliding, replaceable by placement, never solid, free of
     * terrain particles, never a mob spawn spot and loot-free, with a fixed light level of 12. A
     * piston push pops it rather than moving it, and because there is no loot table nothing drops.
     * It also gets its own block entity type, FLOODLIGHT_LIGHT_BLOCK_ENTITY.
     */
    public static final Supplier<Block> FLOODLIGHT_LIGHT = BLOCKS.register("floodlight_light",
            key -> new FloodlightLightBlock(BlockBehaviour.Properties.of()
                    .setId(ResourceKey.create(Registries.BLOCK, key))
                    .noCollision()
                    .noOcclusion()
                    .replaceable()
                    .forceSolidOff()
                    .noTerrainParticles()
                    .isValidSpawn((state, level, pos, entityType) -> false)
                    .noLootTable()
                    .lightLevel(state -> 12)
                    .pushReaction(PushReaction.POPPED))
    );

    // ── Stage decor (truss, deck, steps — no block entity) ──────────────
    public static final Supplier<Block> ARRAY_RIG_BAR = decor("array_rig_bar", StageDecorBlock.Kind.ARRAY_RIG_BAR);
    /**
     * decor() applies the same metal preset as deviceBlock but leaves out noOcclusion, so these
     * blocks keep default occlusion behaviour; the kind argument alone decides which decor piece
     * each block is.
     */
    public static final Supplier<Block> RIGGING_CHAIN = decor("rigging_chain", StageDecorBlock.Kind.RIGGING_CHAIN);
    public static final Supplier<Block> RIGGING_SHACKLE = decor("rigging_shackle", StageDecorBlock.Kind.RIGGING_SHACKLE);
    /**
     * The two truss blocks have their own classes and go through deviceBlock, so unlike the
     * neighbouring decor pieces they are marked noOcclusion.
     */
    public static final Supplier<Block> STAGE_TRUSS = deviceBlock("stage_truss", StageTrussBlock::new);
    public static final Supplier<Block> STAGE_TRUSS_CORNER = deviceBlock("stage_truss_corner", StageTrussCornerBlock::new);
    public static final Supplier<Block> TRUSS_BASE_PLATE = decor("truss_base_plate", StageDecorBlock.Kind.TRUSS_BASE_PLATE);
    public static final Supplier<Block> STAGE_DECK = decor("stage_deck", StageDecorBlock.Kind.STAGE_DECK);
    public static final Supplier<Block> STAGE_STEPS = decor("stage_steps", StageDecorBlock.Kind.STAGE_STEPS);
    public static final Supplier<Block> STAGE_CABLE_GUARD = decor("stage_cable_guard", StageDecorBlock.Kind.STAGE_CABLE_GUARD);
    public static final Supplier<Block> STAGE_FLIGHT_CASE = decor("stage_flight_case", StageDecorBlock.Kind.STAGE_FLIGHT_CASE);

    // ── Block Items ─────────────────────────────────────────────────────
    public static final Supplier<Item> STAGEBOX_SPEAKER_ITEM = ITEMS.register("stagebox_speaker",
            key -> new BlockItem(STAGEBOX_SPEAKER.get(), new Item.Properties()
                    .setId(ResourceKey.create(Registries.ITEM, key))
                    .useBlockDescriptionPrefix())
    );

    /**
     * Item ids match the block ids, and useBlockDescriptionPrefix makes each item use its block's
     * translation key. The block supplier's get() is inside the lambda, so it is read only when
     * the item registry is populated, not while this class initialises.
     */
    public static final Supplier<Item> STAGE_LASER_LIGHT_ITEM = ITEMS.register("stage_laser_light",
            key -> new BlockItem(STAGE_LASER_LIGHT.get(), new Item.Properties()
                    .setId(ResourceKey.create(Registries.ITEM, key))
                    .useBlockDescriptionPrefix())
    );

    public static final Supplier<Item> DISCO_BALL_LIGHT_ITEM = ITEMS.register("disco_ball_light",
            key -> new BlockItem(DISCO_BALL_LIGHT.get(), new Item.Properties()
                    .setId(ResourceKey.create(Registries.ITEM, key))
                    .useBlockDescriptionPrefix())
    );

    public static final Supplier<Item> STAGE_LED_SCREEN_ITEM = ITEMS.register("stage_led_screen",
            key -> new BlockItem(STAGE_LED_SCREEN.get(), new Item.Properties()
                    .setId(ResourceKey.create(Registries.ITEM, key))
                    .useBlockDescriptionPrefix())
    );

    public static final Supplier<Item> PIXEL_LIGHT_ITEM = ITEMS.register("pixel_light",
            key -> new BlockItem(PIXEL_LIGHT.get(), new Item.Properties()
                    .setId(ResourceKey.create(Registries.ITEM, key))
                    .useBlockDescriptionPrefix())
    );

    public static final Supplier<Item> TRACKING_SPOTLIGHT_ITEM = ITEMS.register("tracking_spotlight",
            key -> new BlockItem(TRACKING_SPOTLIGHT.get(), new Item.Properties()
                    .setId(ResourceKey.create(Registries.ITEM, key))
                    .useBlockDescriptionPrefix())
    );

    public static final Supplier<Item> SMOKE_MACHINE_ITEM = ITEMS.register("smoke_machine",
            key -> new BlockItem(SMOKE_MACHINE.get(), new Item.Properties()
                    .setId(ResourceKey.create(Registries.ITEM, key))
                    .useBlockDescriptionPrefix())
    );

    public static final Supplier<Item> SPARK_FOUNTAIN_ITEM = ITEMS.register("spark_fountain",
            key -> new BlockItem(SPARK_FOUNTAIN.get(), new Item.Properties()
                    .setId(ResourceKey.create(Registries.ITEM, key))
                    .useBlockDescriptionPrefix())
    );

    /**
     * Each DJ item is registered under variant.getRegistryId(), the same id as its block, and is
     * paired by hand with the matching block supplier; passing the wrong supplier would give an
     * item that places a different variant.
     */
    public static final Supplier<Item> DJ_CONTROLLER_ITEM = registerDjControllerItem(DjControllerVariant.ORIGINAL, DJ_CONTROLLER);
    public static final Supplier<Item> DJ_CONTROLLER_BLUE_ITEM = registerDjControllerItem(DjControllerVariant.BLUE, DJ_CONTROLLER_BLUE);
    public static final Supplier<Item> DJ_CONTROLLER_CYAN_ITEM = registerDjControllerItem(DjControllerVariant.CYAN, DJ_CONTROLLER_CYAN);
    public static final Supplier<Item> DJ_CONTROLLER_GREEN_ITEM = registerDjControllerItem(DjControllerVariant.GREEN, DJ_CONTROLLER_GREEN);
    public static final Supplier<Item> DJ_CONTROLLER_ORANGE_ITEM = registerDjControllerItem(DjControllerVariant.ORANGE, DJ_CONTROLLER_ORANGE);
    public static final Supplier<Item> DJ_CONTROLLER_PINK_ITEM = registerDjControllerItem(DjControllerVariant.PINK, DJ_CONTROLLER_PINK);
    public static final Supplier<Item> DJ_CONTROLLER_PURPLE_ITEM = registerDjControllerItem(DjControllerVariant.PURPLE, DJ_CONTROLLER_PURPLE);
    public static final Supplier<Item> DJ_CONTROLLER_RED_ITEM = registerDjControllerItem(DjControllerVariant.RED, DJ_CONTROLLER_RED);
    public static final Supplier<Item> DJ_CONTROLLER_WHITE_ITEM = registerDjControllerItem(DjControllerVariant.WHITE, DJ_CONTROLLER_WHITE);
    public static final Supplier<Item> DJ_CONTROLLER_YELLOW_ITEM = registerDjControllerItem(DjControllerVariant.YELLOW, DJ_CONTROLLER_YELLOW);
    /**
     * Same variant order as DJ_CONTROLLER_BLOCKS; both creative listings iterate this list, so its
     * order is the display order.
     */
    public static final List<Supplier<Item>> DJ_CONTROLLER_ITEMS = List.of(
            DJ_CONTROLLER_ITEM,
            DJ_CONTROLLER_BLUE_ITEM,
            DJ_CONTROLLER_CYAN_ITEM,
            DJ_CONTROLLER_GREEN_ITEM,
            DJ_CONTROLLER_ORANGE_ITEM,
            DJ_CONTROLLER_PINK_ITEM,
            DJ_CONTROLLER_PURPLE_ITEM,
            DJ_CONTROLLER_RED_ITEM,
            DJ_CONTROLLER_WHITE_ITEM,
            DJ_CONTROLLER_YELLOW_ITEM
    );

    /**
     * These items go through the blockItem helper, which builds the same BlockItem as the inline
     * registrations above.
     */
    public static final Supplier<Item> GROUP_SWITCH_ITEM = blockItem("group_switch", GROUP_SWITCH);
    public static final Supplier<Item> LINE_ARRAY_SPEAKER_ITEM = blockItem("line_array_speaker", LINE_ARRAY_SPEAKER);
    public static final Supplier<Item> STAGE_FLOODLIGHT_ITEM = blockItem("stage_floodlight", STAGE_FLOODLIGHT);
    public static final Supplier<Item> STAGE_FLOODLIGHT_LARGE_ITEM = blockItem("stage_floodlight_large", STAGE_FLOODLIGHT_LARGE);
    public static final Supplier<Item> STAGE_FLOODLIGHT_XL_ITEM = blockItem("stage_floodlight_xl", STAGE_FLOODLIGHT_XL);
    public static final Supplier<Item> STAGE_FLOODLIGHT_MEGA_ITEM = blockItem("stage_floodlight_mega", STAGE_FLOODLIGHT_MEGA);
    /**
     * The blockItem calls run while List.of's arguments are evaluated, so the ten decor items are
     * registered in this order during class initialisation. The list is also their display order
     * in both creative listings.
     */
    public static final List<Supplier<Item>> STAGE_DECOR_ITEMS = List.of(
            blockItem("array_rig_bar", ARRAY_RIG_BAR),
            blockItem("rigging_chain", RIGGING_CHAIN),
            blockItem("rigging_shackle", RIGGING_SHACKLE),
            blockItem("stage_truss", STAGE_TRUSS),
            blockItem("stage_truss_corner", STAGE_TRUSS_CORNER),
            blockItem("truss_base_plate", TRUSS_BASE_PLATE),
            blockItem("stage_deck", STAGE_DECK),
            blockItem("stage_steps", STAGE_STEPS),
            blockItem("stage_cable_guard", STAGE_CABLE_GUARD),
            blockItem("stage_flight_case", STAGE_FLIGHT_CASE)
    );

    // ── Block Entity Types ──────────────────────────────────────────────
    public static final Supplier<BlockEntityType<StageBoxSpeakerBlockEntity>> STAGEBOX_SPEAKER_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("stagebox_speaker",
                    () -> new BlockEntityType<>(StageBoxSpeakerBlockEntity::new, STAGEBOX_SPEAKER.get())
            );

    /**
     * One type serves both StageLightBlock instances. A block entity of a given type is valid only
     * on the blocks listed in its constructor, so a new StageLightBlock needs adding here too.
     */
    public static final Supplier<BlockEntityType<StageLightBlockEntity>> STAGE_LIGHT_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("stage_light",
                    () -> new BlockEntityType<>(StageLightBlockEntity::new, STAGE_LASER_LIGHT.get(), DISCO_BALL_LIGHT.get())
            );

    /**
     * The part blocks for the speaker, LED screen and DJ controller, and the decor pieces, appear
     * in no type registered in this file.
     */
    public static final Supplier<BlockEntityType<StageLedScreenBlockEntity>> STAGE_LED_SCREEN_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("stage_led_screen",
                    () -> new BlockEntityType<>(StageLedScreenBlockEntity::new, STAGE_LED_SCREEN.get())
            );

    public static final Supplier<BlockEntityType<PixelLightBlockEntity>> PIXEL_LIGHT_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("pixel_light",
                    () -> new BlockEntityType<>(PixelLightBlockEntity::new, PIXEL_LIGHT.get())
            );

    public static final Supplier<BlockEntityType<TrackingSpotlightBlockEntity>> TRACKING_SPOTLIGHT_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("tracking_spotlight",
                    () -> new BlockEntityType<>(TrackingSpotlightBlockEntity::new, TRACKING_SPOTLIGHT.get())
            );

    public static final Supplier<BlockEntityType<SmokeMachineBlockEntity>> SMOKE_MACHINE_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("smoke_machine",
                    () -> new BlockEntityType<>(SmokeMachineBlockEntity::new, SMOKE_MACHINE.get())
            );

    public static final Supplier<BlockEntityType<SparkFountainBlockEntity>> SPARK_FOUNTAIN_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("spark_fountain",
                    () -> new BlockEntityType<>(SparkFountainBlockEntity::new, SPARK_FOUNTAIN.get())
            );

    /**
     * Lists all ten DJ controller variants; a variant left out of this list could not hold a
     * DjControllerBlockEntity.
     */
    public static final Supplier<BlockEntityType<DjControllerBlockEntity>> DJ_CONTROLLER_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("dj_controller",
                    () -> new BlockEntityType<>(DjControllerBlockEntity::new, DJ_CONTROLLER.get(), DJ_CONTROLLER_BLUE.get(),
                            DJ_CONTROLLER_CYAN.get(), DJ_CONTROLLER_GREEN.get(), DJ_CONTROLLER_ORANGE.get(),
                            DJ_CONTROLLER_PINK.get(), DJ_CONTROLLER_PURPLE.get(), DJ_CONTROLLER_RED.get(),
                            DJ_CONTROLLER_WHITE.get(), DJ_CONTROLLER_YELLOW.get())
            );

    public static final Supplier<BlockEntityType<GroupSwitchBlockEntity>> GROUP_SWITCH_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("group_switch",
                    () -> new BlockEntityType<>(GroupSwitchBlockEntity::new, GROUP_SWITCH.get())
            );

    public static final Supplier<BlockEntityType<LineArraySpeakerBlockEntity>> LINE_ARRAY_SPEAKER_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("line_array_speaker",
                    () -> new BlockEntityType<>(LineArraySpeakerBlockEntity::new, LINE_ARRAY_SPEAKER.get())
            );

    /**
     * All four floodlight tiers share one block entity type, so tier-specific behaviour has to
     * come from the block and not from the type.
     */
    public static final Supplier<BlockEntityType<StageFloodlightBlockEntity>> STAGE_FLOODLIGHT_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("stage_floodlight",
                    () -> new BlockEntityType<>(StageFloodlightBlockEntity::new,
                            STAGE_FLOODLIGHT.get(), STAGE_FLOODLIGHT_LARGE.get(),
                            STAGE_FLOODLIGHT_XL.get(), STAGE_FLOODLIGHT_MEGA.get())
            );

    /**
     * Pairs the floodlight light block with its own block entity type.
     */
    public static final Supplier<BlockEntityType<FloodlightLightBlockEntity>> FLOODLIGHT_LIGHT_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("floodlight_light",
                    () -> new BlockEntityType<>(FloodlightLightBlockEntity::new, FLOODLIGHT_LIGHT.get())
            );

    /**
     * The false flag leaves these particles subject to the client's normal particle limits, rather
     * than forcing them to show at any distance or setting.
     */
    public static final Supplier<SimpleParticleType> STAGEBOX_SMOKE_PARTICLE =
            PARTICLE_TYPES.register("stagebox_smoke",
                    () -> new SimpleParticleType(false)
            );

    public static final Supplier<SimpleParticleType> SPARK_PARTICLE =
            PARTICLE_TYPES.register("spark_particle",
                    () -> new SimpleParticleType(false)
            );

    /**
     * IMenuTypeExtension.create takes a factory that also receives the extra data buffer the
     * server writes when it opens the menu, so each client-side menu is built from that buffer.
     */
    public static final Supplier<MenuType<StageBoxSpeakerMenu>> STAGEBOX_SPEAKER_MENU =
            MENU_TYPES.register("stagebox_speaker",
                    () -> IMenuTypeExtension.create(StageBoxSpeakerMenu::new)
            );

    public static final Supplier<MenuType<StageLedScreenMenu>> STAGE_LED_SCREEN_MENU =
            MENU_TYPES.register("stage_led_screen",
                    () -> IMenuTypeExtension.create(StageLedScreenMenu::new)
            );

    public static final Supplier<MenuType<GroupSwitchMenu>> GROUP_SWITCH_MENU =
            MENU_TYPES.register("group_switch",
                    () -> IMenuTypeExtension.create(GroupSwitchMenu::new)
            );

    /**
     * The tab sits after Building Blocks and uses the speaker item as its icon. displayItems lists
     * the same items in the same order as addCreative: fixed items first, then the DJ variants,
     * the wires in SPEAKER_WIRE_COLOR_ORDER, and the decor list.
     */
    public static final Supplier<CreativeModeTab> STAGEBOX_TAB =
            CREATIVE_MODE_TABS.register("stagebox_tab", () -> CreativeModeTab.builder()
                    .withTabsBefore(CreativeModeTabs.BUILDING_BLOCKS)
                    .icon(() -> STAGEBOX_SPEAKER_ITEM.get().getDefaultInstance())
                    .displayItems((parameters, output) -> {
                        output.accept(STAGEBOX_SPEAKER_ITEM.get());
                        output.accept(STAGE_LASER_LIGHT_ITEM.get());
                        output.accept(DISCO_BALL_LIGHT_ITEM.get());
                        output.accept(STAGE_LED_SCREEN_ITEM.get());
                        output.accept(PIXEL_LIGHT_ITEM.get());
                        output.accept(TRACKING_SPOTLIGHT_ITEM.get());
                        output.accept(SMOKE_MACHINE_ITEM.get());
                        output.accept(SPARK_FOUNTAIN_ITEM.get());
                        output.accept(GROUP_SWITCH_ITEM.get());
                        output.accept(LINE_ARRAY_SPEAKER_ITEM.get());
                        output.accept(STAGE_FLOODLIGHT_ITEM.get());
                        output.accept(STAGE_FLOODLIGHT_LARGE_ITEM.get());
                        output.accept(STAGE_FLOODLIGHT_XL_ITEM.get());
                        output.accept(STAGE_FLOODLIGHT_MEGA_ITEM.get());
                        for (Supplier<Item> item : DJ_CONTROLLER_ITEMS) {
                            output.accept(item.get());
                        }
                        for (DyeColor color : SPEAKER_WIRE_COLOR_ORDER) {
                            output.accept(SPEAKER_WIRE_ITEMS.get(color).get());
                        }
                        STAGE_DECOR_ITEMS.forEach(item -> output.accept(item.get()));
                    })
                    .build()
    );

    /**
     * Builds an identifier in this mod's namespace; id("smoke_machine") gives
     * stagebox:smoke_machine.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MODID, path);
    }

    public StageBox(IEventBus modEventBus, ModContainer modContainer) {
        modEventBus.addListener(this::commonSetup);
        StageBoxNetwork.initialize();
        modEventBus.addListener(StageBoxNetwork::registerPayloads);

        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITY_TYPES.register(modEventBus);
        MENU_TYPES.register(modEventBus);
        PARTICLE_TYPES.register(modEventBus);
        CREATIVE_MODE_TABS.register(modEventBus);

        NeoForge.EVENT_BUS.register(this);
        modEventBus.addListener(this::addCreative);

        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC, "stagebox-common.toml");
    }

    /**
     * enqueueWork defers ensureMusicDirectory to the main thread after parallel mod setup, rather
     * than running it on the setup worker thread.
     */
    private void commonSetup(FMLCommonSetupEvent event) {
        event.enqueueWork(StageBoxMusicLibrary::ensureMusicDirectory);
        LOGGER.info("StageBox Mod da khoi dong!");
    }

    /**
     * Adds the same items, in the same order, to the vanilla Building Blocks tab, so each one
     * appears there as well as in the mod's own tab. Any other tab key is ignored.
     */
    private void addCreative(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.BUILDING_BLOCKS) {
            event.accept(STAGEBOX_SPEAKER_ITEM.get());
            event.accept(STAGE_LASER_LIGHT_ITEM.get());
            event.accept(DISCO_BALL_LIGHT_ITEM.get());
            event.accept(STAGE_LED_SCREEN_ITEM.get());
            event.accept(PIXEL_LIGHT_ITEM.get());
            event.accept(TRACKING_SPOTLIGHT_ITEM.get());
            event.accept(SMOKE_MACHINE_ITEM.get());
            event.accept(SPARK_FOUNTAIN_ITEM.get());
            event.accept(GROUP_SWITCH_ITEM.get());
            event.accept(LINE_ARRAY_SPEAKER_ITEM.get());
            event.accept(STAGE_FLOODLIGHT_ITEM.get());
            event.accept(STAGE_FLOODLIGHT_LARGE_ITEM.get());
            event.accept(STAGE_FLOODLIGHT_XL_ITEM.get());
            event.accept(STAGE_FLOODLIGHT_MEGA_ITEM.get());
            for (Supplier<Item> item : DJ_CONTROLLER_ITEMS) {
                event.accept(item.get());
            }
            for (DyeColor color : SPEAKER_WIRE_COLOR_ORDER) {
                event.accept(SPEAKER_WIRE_ITEMS.get(color).get());
            }
            STAGE_DECOR_ITEMS.forEach(item -> event.accept(item.get()));
        }
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        LOGGER.info("StageBox server starting!");
    }

    /**
     * Runs after each level tick, on the server only. The pixel light topology, speaker wire
     * network and speaker playback queues are drained first, taking a plain Level. The two
     * lighting passes need a ServerLevel, hence the pattern check. Each of these calls handles
     * work that was queued elsewhere since the previous tick.
     */
    @SubscribeEvent
    public void onLevelTick(LevelTickEvent.Post event) {
        if (!event.getLevel().isClientSide()) {
            PixelLightNetworkManager.processPendingTopologyChanges(event.getLevel());
            StageBoxSpeakerWireNetwork.processPendingNetworkChanges(event.getLevel());
            StageBoxSpeakerBlockEntity.processPendingDevicePlaybackSyncs(event.getLevel());
            if (event.getLevel() instanceof ServerLevel serverLevel) {
                StageBoxEmitterLighting.process(serverLevel);
                StageFloodlightLighting.processPending(serverLevel);
            }
        }
    }

    /**
     * Only server levels with a full LevelChunk qualify; proto-chunks still generating are
     * skipped. The floodlight lighting is told about the chunk first, then every speaker or DJ
     * controller block entity in it is queued for emitter lighting, so the next level tick
     * processes their positions.
     */
    @SubscribeEvent
    public void onChunkLoad(ChunkEvent.Load event) {
        if (event.getLevel() instanceof ServerLevel serverLevel
                && event.getChunk() instanceof LevelChunk chunk) {
            StageFloodlightLighting.onChunkLoad(serverLevel, chunk);
            for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
                if (blockEntity instanceof StageBoxSpeakerBlockEntity
                        || blockEntity instanceof DjControllerBlockEntity) {
                    StageBoxEmitterLighting.queue(serverLevel, blockEntity.getBlockPos());
                }
            }
        }
    }

    /**
     * ChunkLevel.fullStatus turns ticket levels into statuses, where a lower ticket level means a
     * higher status. The test passes whenever the chunk rises to FULL or beyond. For example, old
     * INACCESSIBLE to new FULL queues, and old FULL to new BLOCK_TICKING also queues because FULL
     * is not at or after BLOCK_TICKING. Old ENTITY_TICKING to new FULL does not queue, since the
     * old status is already at or after the new one. A null chunk holder is skipped.
     */
    @SubscribeEvent
    public void onChunkTicketLevelUpdated(ChunkTicketLevelUpdatedEvent event) {
        FullChunkStatus oldStatus = ChunkLevel.fullStatus(event.getOldTicketLevel());
        FullChunkStatus newStatus = ChunkLevel.fullStatus(event.getNewTicketLevel());
        if (newStatus.isOrAfter(FullChunkStatus.FULL) && !oldStatus.isOrAfter(newStatus)
                && event.getChunkHolder() != null) {
            StageFloodlightLighting.queueChunkAccessibility(event.getLevel(), event.getChunkPos(),
                    event.getChunkHolder());
        }
    }

    /**
     * Clears per-level state in each of the six systems when a server level unloads, so none of
     * them keeps state for a level that is gone; client levels are ignored.
     */
    @SubscribeEvent
    public void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel serverLevel) {
            StageFloodlightLighting.clearLevel(serverLevel);
            StageBoxEmitterLighting.clear(serverLevel);
            PixelLightNetworkManager.clearLevel(serverLevel);
            StageBoxSpeakerWireNetwork.clearLevel(serverLevel);
            StageBoxSpeakerBlockEntity.clearLevelState(serverLevel);
            StageLedScreenBlockEntity.invalidateGroupCache(serverLevel);
        }
    }

    /**
     * Fires on both sides. Only a sneaking main-hand click by a non-spectator who may build
     * qualifies, and all other clicks return before the block is even read, so normal use is
     * untouched. The held item is never checked.
     */
    @SubscribeEvent
    public void onFixtureUse(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        if (event.getHand() != InteractionHand.MAIN_HAND || !player.isShiftKeyDown()
                || player.isSpectator() || !player.mayBuild()) {
            return;
        }

        Level level = event.getLevel();
        BlockState state = level.getBlockState(event.getPos());
        // Any StageFloodlightBlock instance counts, so all four tiers are covered, while the line
        // array speaker is matched by exact block.
        boolean supported = state.is(LINE_ARRAY_SPEAKER.get())
                || state.getBlock() instanceof StageFloodlightBlock;
        if (!supported) {
            return;
        }

        // The editor is opened only from the server side, at the clicked position; the client half
        // of the event does no more than cancel.
        if (player instanceof ServerPlayer serverPlayer) {
            FixtureEditorPackets.open(serverPlayer, event.getPos());
        }

        // Cancelling on both sides stops the block's own use handling and any item use from
        // running; the client reports SUCCESS and the server CONSUME.
        event.setCanceled(true);
        event.setCancellationResult(level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.CONSUME);
    }

    /**
     * Shared metal preset: map color METAL, strength 1.8 with blast resistance 5.0, noOcclusion
     * and metal sounds. The factory receives the finished properties, so any block class with a
     * Properties-only constructor can use it.
     */
    private static Supplier<Block> deviceBlock(String id, Function<BlockBehaviour.Properties, Block> factory) {
        return BLOCKS.register(id, key -> factory.apply(BlockBehaviour.Properties.of()
                .setId(ResourceKey.create(Registries.BLOCK, key))
                .mapColor(MapColor.METAL)
                .strength(1.8f, 5.0f)
                .noOcclusion()
                .sound(SoundType.METAL)));
    }

    /**
     * Same preset as deviceBlock, but it constructs a StageFloodlightBlock with the given tier,
     * because deviceBlock's factory only takes properties.
     */
    private static Supplier<Block> floodlight(String id, StageFloodlightBlock.Tier tier) {
        return BLOCKS.register(id, key -> new StageFloodlightBlock(BlockBehaviour.Properties.of()
                .setId(ResourceKey.create(Registries.BLOCK, key))
                .mapColor(MapColor.METAL)
                .strength(1.8f, 5.0f)
                .noOcclusion()
                .sound(SoundType.METAL), tier));
    }

    /**
     * Same preset as deviceBlock minus noOcclusion; every decor block is a StageDecorBlock
     * distinguished only by its kind.
     */
    private static Supplier<Block> decor(String id, StageDecorBlock.Kind kind) {
        return BLOCKS.register(id, key -> new StageDecorBlock(BlockBehaviour.Properties.of()
                .setId(ResourceKey.create(Registries.BLOCK, key))
                .mapColor(MapColor.METAL)
                .strength(1.8f, 5.0f)
                .sound(SoundType.METAL), kind));
    }

    /**
     * Registers a BlockItem under the given id. The id is not derived from the block, so passing a
     * different id from the block's gives an item named unlike the block it places.
     */
    private static Supplier<Item> blockItem(String id, Supplier<Block> block) {
        return ITEMS.register(id, key -> new BlockItem(block.get(), new Item.Properties()
                .setId(ResourceKey.create(Registries.ITEM, key))
                .useBlockDescriptionPrefix()));
    }

    /**
     * For example, DyeColor.LIGHT_BLUE has the name light_blue, giving the id
     * light_blue_speaker_wire, which is used for both the block and its item. Every wire shares
     * the black map color, a very low strength of 0.2 and wool sounds, and only the color argument
     * tells them apart. The block supplier is captured by the item lambda and read only at item
     * registration.
     */
    private static Supplier<Block> registerSpeakerWire(DyeColor color) {
        String id = color.getName() + "_speaker_wire";
        Supplier<Block> block = BLOCKS.register(id,
                key -> new SpeakerWireBlock(BlockBehaviour.Properties.of()
                        .setId(ResourceKey.create(Registries.BLOCK, key))
                        .mapColor(MapColor.COLOR_BLACK)
                        .strength(0.2f, 0.2f)
                        .noOcclusion()
                        .sound(SoundType.WOOL), color)
        );
        // Both map entries are written before the method returns, so by the time the
        // *_SPEAKER_WIRE field holds its value, the maps already have that color. Calling this
        // twice for one color would overwrite the map entries and also register the same id twice.
        SPEAKER_WIRES.put(color, block);
        SPEAKER_WIRE_ITEMS.put(color, ITEMS.register(id,
                key -> new BlockItem(block.get(), new Item.Properties()
                        .setId(ResourceKey.create(Registries.ITEM, key))
                        .useBlockDescriptionPrefix())));
        return block;
    }

    /**
     * Every variant gets the same metal preset plus a light level of 8 while ACTIVE. The variant
     * is passed to the block, and its registry id names the entry.
     */
    private static Supplier<Block> registerDjControllerBlock(DjControllerVariant variant) {
        return BLOCKS.register(variant.getRegistryId(),
                key -> new DjControllerBlock(BlockBehaviour.Properties.of()
                        .setId(ResourceKey.create(Registries.BLOCK, key))
                        .mapColor(MapColor.METAL)
                        .strength(1.8f, 5.0f)
                        .noOcclusion()
                        .lightLevel(state -> state.getValue(DjControllerBlock.ACTIVE) ? 8 : 0)
                        .sound(SoundType.METAL), variant)
        );
    }

    /**
     * Uses the same variant registry id as the block, so each DJ item and block share one id; the
     * caller supplies the matching block supplier.
     */
    private static Supplier<Item> registerDjControllerItem(DjControllerVariant variant, Supplier<Block> block) {
        return ITEMS.register(variant.getRegistryId(),
                key -> new BlockItem(block.get(), new Item.Properties()
                        .setId(ResourceKey.create(Registries.ITEM, key))
                        .useBlockDescriptionPrefix())
        );
    }
}
