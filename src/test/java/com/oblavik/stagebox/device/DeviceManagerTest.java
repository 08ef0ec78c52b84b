/*
 * Builds the speaker network that several test classes share, and checks the device manager in the
 * speaker's menu. The Devices tab lists only devices wired to the speaker, its sliders and buttons
 * change the server's block entities, and Locate draws an outline for a limited time. network()
 * places a speaker, a red wire along x 0 from z 3 to z 10, one device of each kind touching that
 * wire, and one smoke machine away from it. It then ticks once and opens the speaker's menu, and
 * each test here starts from that state. set() sends a raw SET Request that names SPEAKER, so the
 * last test can check which requests the manager turns down.
 */
package com.oblavik.stagebox.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.oblavik.stagebox.StageBox;
import com.oblavik.stagebox.block.entity.SmokeMachineBlockEntity;
import com.oblavik.stagebox.block.entity.StageLedScreenBlockEntity;
import com.oblavik.stagebox.block.entity.StageLightBlockEntity;
import com.oblavik.stagebox.block.entity.TrackingSpotlightBlockEntity;
import com.oblavik.stagebox.device.StageBoxDeviceId.Kind;
import com.oblavik.stagebox.network.StageBoxDevicePackets.Action;
import com.oblavik.stagebox.network.StageBoxDevicePackets.Request;
import com.oblavik.stagebox.network.StageBoxNetwork;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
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

public class DeviceManagerTest {
    /**
     * StageLightTest and SmokeAndSparkTest import these positions statically, so moving one
     * changes those tests too. Devices at x 1 and x -1 sit beside the wire at x 0, and the LED at
     * z 11 sits just past its last block at z 10.
     */
    public static final BlockPos SPEAKER = new BlockPos(0, 64, 2);
    public static final BlockPos LASER = new BlockPos(1, 64, 3);
    public static final BlockPos DISCO = new BlockPos(1, 64, 5);
    public static final BlockPos SMOKE = new BlockPos(1, 64, 7);
    public static final BlockPos SPARK = new BlockPos(1, 64, 9);
    public static final BlockPos PIXEL = new BlockPos(-1, 64, 5);
    public static final BlockPos SPOTLIGHT = new BlockPos(-1, 64, 7);
    public static final BlockPos FLOODLIGHT = new BlockPos(-1, 64, 9);
    public static final BlockPos LED = new BlockPos(0, 64, 11);
    /**
     * At x 6 this machine touches neither the wire nor any wired device, so it stays off the
     * speaker's network and is the case that must be refused.
     */
    public static final BlockPos UNWIRED_SMOKE = new BlockPos(6, 64, 6);

    /** One device of each kind wired to the speaker, one smoke machine off its network; the speaker's menu open. */
    public static StandInGame network() {
        StandInGame game = StandInGame.start();
        assertTrue(game.place(StageBox.STAGEBOX_SPEAKER_ITEM.get(), SPEAKER, Direction.NORTH));
        // The speaker is at z 2, so the eight wire blocks from z 3 to z 10 inclusive run on from
        // it with no gap.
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
        // Facing east, its second column at z + 1 clears the wire.
        assertTrue(game.place(StageBox.STAGE_LED_SCREEN_ITEM.get(), LED, Direction.WEST));
        place(game, StageBox.SMOKE_MACHINE_ITEM, UNWIRED_SMOKE);
        // The tick runs before use(SPEAKER), so the menu opens on a world that has already
        // processed every placement above.
        game.tick();
        game.use(SPEAKER);
        return game;
    }

    /** The test song (1 s, 20 ticks) as Party/tone.ogg. */
    public static void addSong(StandInGame game) throws IOException {
        // createDirectories does not fail when the folder already exists.
        Path playlist = Files.createDirectories(game.gameDir.resolve("stagebox_music/Party"));
        // getResourceAsStream returns null for a missing resource, and Files.copy then fails.
        // Files.copy also throws if tone.ogg is already there, so call addSong at most once per
        // game directory.
        try (InputStream song = DeviceManagerTest.class.getResourceAsStream("/speaker/tone.ogg")) {
            Files.copy(song, playlist.resolve("tone.ogg"));
        }
    }

    private static void place(StandInGame game, Supplier<Item> item, BlockPos pos) {
        assertTrue(game.place(item.get(), pos, Direction.NORTH));
    }

    /**
     * Reads the server's block entity, so assertions see the state that a request changed.
     * type.cast returns null when no block entity is there and throws ClassCastException when it
     * is of another type.
     */
    public static <T> T device(StandInGame game, BlockPos pos, Class<T> type) {
        return type.cast(game.server.getBlockEntity(pos));
    }

    /**
     * Clicks 1 pixel in from the slider's left edge and 10 down with button 0, which lands at its
     * low end. The tests then expect 0, or the first choice for a choice slider such as Target.
     */
    private static void pullToZero(StandInGame game, String slider) {
        AbstractWidget widget = game.widget(slider);
        game.click(widget.getX() + 1, widget.getY() + 10, 0);
    }

    /**
     * Bypasses the screen and sends the request from the client directly, so tests can try kind,
     * position and capability combinations that the menu never offers.
     */
    private static void set(Kind kind, BlockPos pos, int capability, int value) {
        StageBoxNetwork.sendToServer(new Request(SPEAKER, Action.SET, new StageBoxDeviceId(kind, pos), capability, value));
    }

    /**
     * Adds up the vertices of every render type whose name contains "lines" in the next frame, so
     * the Locate outline is counted whatever that type is exactly called.
     */
    private static int lineVertices(StandInGame game) {
        return game.frame().verticesByRenderType().entrySet().stream().filter(entry -> entry.getKey().contains("lines"))
                .mapToInt(Map.Entry::getValue).sum();
    }

    @Test
    void devicesTabListsSetsAndLocatesTheWiredDevices() {
        StandInGame game = network();
        game.clickWidget("Devices");
        // Each wired device shows as a row labelled with its kind name and its x, y and z.
        for (String row : List.of("Laser 1, 64, 3", "Disco 1, 64, 5", "Smoke Machine 1, 64, 7", "Spark Fountain 1, 64, 9",
                "Pixel Light -1, 64, 5", "Tracking Spotlight -1, 64, 7", "Stage Floodlight -1, 64, 9", "LED Screen 0, 64, 11")) {
            assertNotNull(game.widget(row), row);
        }
        // The unwired smoke machine gets no row even though it is the same kind as a listed one.
        assertNull(game.widget("Smoke Machine 6, 64, 6"));

        game.clickWidget("Laser 1, 64, 3");
        // Only the selected laser changes; the disco light next to it keeps its full 100.
        pullToZero(game, "Brightness");
        assertEquals(0, device(game, LASER, StageLightBlockEntity.class).getBrightnessPercent());
        assertEquals(100, device(game, DISCO, StageLightBlockEntity.class).getBrightnessPercent());

        // An outline box: 12 edges of 2 vertices, for 100 ticks.
        game.clickWidget("Locate");
        assertEquals(24, lineVertices(game));
        // After 100 ticks the outline is gone, so the count falls back to 0.
        game.tick(100);
        assertEquals(0, lineVertices(game));
    }

    @Test
    void deviceTabsSendTheChangedSettings() {
        StandInGame game = network();
        game.clickWidget("LED");
        assertNotNull(game.widget("LED Screen 0, 64, 11"));
        // The button is labelled with the current state, so clicking "Power: On" turns the screen
        // off.
        game.clickWidget("Power: On");
        assertFalse(device(game, LED, StageLedScreenBlockEntity.class).isScreenOn());

        game.clickWidget("Smoke");
        game.clickWidget("Smoke Machine");
        pullToZero(game, "Density");
        assertEquals(0, device(game, SMOKE, SmokeMachineBlockEntity.class).getSettings().densityPercent());

        game.clickWidget("Spotlight");
        game.clickWidget("Tracking Spotlight");
        // On the Target slider the lowest choice is the player, so the spotlight ends up aimed at
        // the player's UUID.
        pullToZero(game, "Target");
        assertEquals(game.player.getUUID(),
                device(game, SPOTLIGHT, TrackingSpotlightBlockEntity.class).getSettings().selectedTargetUuid());
    }

    @Test
    void unsupportedCapabilitiesOtherNetworksAndClosedMenusChangeNothing() {
        StandInGame game = network();
        // A spotlight has a beam size, but the manager does not offer it.
        set(Kind.SPOTLIGHT, SPOTLIGHT, StageBoxDeviceId.BEAM_SIZE, 50);
        assertEquals(100, device(game, SPOTLIGHT, TrackingSpotlightBlockEntity.class).getSettings().beamSizePercent());
        // Two supported flags are not one capability.
        set(Kind.DISCO, DISCO, StageBoxDeviceId.POWER | StageBoxDeviceId.SPREAD, 0);
        assertTrue(device(game, DISCO, StageLightBlockEntity.class).isDiscoWideSpread());
        set(Kind.SPARK, SMOKE, StageBoxDeviceId.POWER, 1);
        set(Kind.SMOKE, UNWIRED_SMOKE, StageBoxDeviceId.POWER, 1);
        assertFalse(device(game, SMOKE, SmokeMachineBlockEntity.class).getSettings().active());
        assertFalse(device(game, UNWIRED_SMOKE, SmokeMachineBlockEntity.class).getSettings().active());

        set(Kind.SMOKE, SMOKE, StageBoxDeviceId.POWER, 1);
        assertTrue(device(game, SMOKE, SmokeMachineBlockEntity.class).getSettings().active());
        // With the speaker's container closed, a laser request that would otherwise be valid
        // leaves the laser off.
        game.player.closeContainer();
        set(Kind.LASER, LASER, StageBoxDeviceId.POWER, 1);
        assertFalse(device(game, LASER, StageLightBlockEntity.class).isActive());
    }
}
