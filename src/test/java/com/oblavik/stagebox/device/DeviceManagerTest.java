package com.oblavik.stagebox.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.oblavik.stagebox.StageBox;
import com.oblavik.stagebox.block.entity.SmokeMachineBlockEntity;
import com.oblavik.stagebox.block.entity.StageLightBlockEntity;
import com.oblavik.stagebox.block.entity.TrackingSpotlightBlockEntity;
import com.oblavik.stagebox.device.StageBoxDeviceId.Kind;
import com.oblavik.stagebox.network.StageBoxDevicePackets.Action;
import com.oblavik.stagebox.network.StageBoxDevicePackets.Request;
import com.oblavik.stagebox.network.StageBoxNetwork;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;

import org.junit.jupiter.api.Test;

import standin.StandInGame;

/**
 * J18: the speaker's Devices tab lists, sets and locates the devices wired to it.
 */
public class DeviceManagerTest {
    public static final BlockPos SPEAKER = new BlockPos(0, 64, 2);
    public static final BlockPos LASER = new BlockPos(1, 64, 3);
    public static final BlockPos DISCO = new BlockPos(1, 64, 5);
    public static final BlockPos SMOKE = new BlockPos(1, 64, 7);
    public static final BlockPos SPARK = new BlockPos(1, 64, 9);
    public static final BlockPos PIXEL = new BlockPos(-1, 64, 5);
    public static final BlockPos SPOTLIGHT = new BlockPos(-1, 64, 7);
    public static final BlockPos FLOODLIGHT = new BlockPos(-1, 64, 9);
    public static final BlockPos LED = new BlockPos(0, 64, 11);
    public static final BlockPos UNWIRED_SMOKE = new BlockPos(6, 64, 6);

    /**
     * A speaker with a wire running south past one device of each kind, a smoke machine off the
     * network, and the speaker's menu open.
     */
    public static StandInGame network() {
        StandInGame game = StandInGame.start();
        assertTrue(game.place(StageBox.STAGEBOX_SPEAKER_ITEM.get(), SPEAKER, Direction.NORTH));
        for (int z = 3; z <= 10; z++) {
            assertTrue(game.place(StageBox.SPEAKER_WIRE_ITEMS.get(DyeColor.RED).get(), new BlockPos(0, 64, z), Direction.NORTH));
        }
        place(game, StageBox.STAGE_LASER_LIGHT_ITEM, LASER);
        place(game, StageBox.DISCO_BALL_LIGHT_ITEM, DISCO);
        place(game, StageBox.SMOKE_MACHINE_ITEM, SMOKE);
        place(game, StageBox.SPARK_FOUNTAIN_ITEM, SPARK);
        place(game, StageBox.PIXEL_LIGHT_ITEM, PIXEL);
        place(game, StageBox.TRACKING_SPOTLIGHT_ITEM, SPOTLIGHT);
        place(game, StageBox.STAGE_FLOODLIGHT_ITEM, FLOODLIGHT);
        // Looking west the screen faces east and its second column is at z + 1, clear of the wire.
        assertTrue(game.place(StageBox.STAGE_LED_SCREEN_ITEM.get(), LED, Direction.WEST));
        place(game, StageBox.SMOKE_MACHINE_ITEM, UNWIRED_SMOKE);
        game.tick();
        game.use(SPEAKER);
        return game;
    }

    private static void place(StandInGame game, Supplier<Item> item, BlockPos pos) {
        assertTrue(game.place(item.get(), pos, Direction.NORTH));
    }

    public static <T> T device(StandInGame game, BlockPos pos, Class<T> type) {
        return type.cast(game.server.getBlockEntity(pos));
    }

    private static void set(Kind kind, BlockPos pos, int capability, int value) {
        StageBoxNetwork.sendToServer(new Request(SPEAKER, Action.SET, new StageBoxDeviceId(kind, pos), capability, value));
    }

    /**
     * The vertices of the outline's line render type: 12 edges of a box, 2 each.
     */
    private static int lineVertices(StandInGame game) {
        return game.frame().verticesByRenderType().entrySet().stream().filter(entry -> entry.getKey().contains("lines"))
                .mapToInt(Map.Entry::getValue).sum();
    }

    @Test
    void devicesTabListsSetsAndLocatesTheWiredDevices() {
        StandInGame game = network();
        game.clickWidget("Devices");
        for (String row : List.of("Laser 1, 64, 3", "Disco 1, 64, 5", "Smoke Machine 1, 64, 7", "Spark Fountain 1, 64, 9",
                "Pixel Light -1, 64, 5", "Tracking Spotlight -1, 64, 7", "Stage Floodlight -1, 64, 9", "LED Screen 0, 64, 11")) {
            assertNotNull(game.widget(row), row);
        }
        assertNull(game.widget("Smoke Machine 6, 64, 6"));

        // The selected laser's brightness slider, then the selected spotlight's, pulled to 0.
        game.clickWidget("Laser 1, 64, 3");
        AbstractWidget brightness = game.widget("Brightness");
        game.click(brightness.getX() + 1, brightness.getY() + 10, 0);
        assertEquals(0, device(game, LASER, StageLightBlockEntity.class).getBrightnessPercent());
        assertEquals(100, device(game, DISCO, StageLightBlockEntity.class).getBrightnessPercent());
        game.clickWidget("Tracking Spotlight -1, 64, 7");
        brightness = game.widget("Brightness");
        game.click(brightness.getX() + 1, brightness.getY() + 10, 0);
        assertEquals(0, device(game, SPOTLIGHT, TrackingSpotlightBlockEntity.class).getSettings().brightnessPercent());
        assertEquals(0, device(game, LASER, StageLightBlockEntity.class).getBrightnessPercent());
        assertEquals("Brightness: 0", game.widget("Brightness").getMessage().getString());

        // Locate outlines the first listed device for 100 ticks.
        game.clickWidget("Locate");
        assertEquals(24, lineVertices(game));
        game.tick(100);
        assertEquals(0, lineVertices(game));
    }

    @Test
    void unsupportedCapabilitiesOtherNetworksAndClosedMenusChangeNothing() {
        StandInGame game = network();
        // A spotlight has a beam size, but the manager does not offer it.
        set(Kind.SPOTLIGHT, SPOTLIGHT, StageBoxDeviceId.BEAM_SIZE, 50);
        assertEquals(100, device(game, SPOTLIGHT, TrackingSpotlightBlockEntity.class).getSettings().beamSizePercent());
        // A mask of two flags is not one capability, even though the kind supports both.
        set(Kind.DISCO, DISCO, StageBoxDeviceId.POWER | StageBoxDeviceId.SPREAD, 0);
        assertTrue(device(game, DISCO, StageLightBlockEntity.class).isDiscoWideSpread());
        // A kind that does not match the block there, and a device off the speaker's network.
        set(Kind.SPARK, SMOKE, StageBoxDeviceId.POWER, 1);
        set(Kind.SMOKE, UNWIRED_SMOKE, StageBoxDeviceId.POWER, 1);
        assertFalse(device(game, SMOKE, SmokeMachineBlockEntity.class).getSettings().active());
        assertFalse(device(game, UNWIRED_SMOKE, SmokeMachineBlockEntity.class).getSettings().active());

        set(Kind.SMOKE, SMOKE, StageBoxDeviceId.POWER, 1);
        assertTrue(device(game, SMOKE, SmokeMachineBlockEntity.class).getSettings().active());
        game.player.closeContainer();
        set(Kind.LASER, LASER, StageBoxDeviceId.POWER, 1);
        assertFalse(device(game, LASER, StageLightBlockEntity.class).isActive());
    }
}
