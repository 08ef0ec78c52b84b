/*
 * Supplies wiredSpeaker() to the group switch and DJ tests and checks that a pixel-light group's
 * settings stay with its pixels as they change. Settings chosen on the speaker's Pixel tab or sent
 * in a control packet reach every pixel of a connected run. They survive a new pixel that becomes
 * the root, and they are copied to each piece when the run is split. Frames count QUADS vertices,
 * 24 for each lit pixel.
 */
package com.oblavik.stagebox.pixel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.oblavik.stagebox.StageBox;
import com.oblavik.stagebox.client.renderer.PixelLightBatchRenderer;
import com.oblavik.stagebox.device.DeviceManagerTest;
import com.oblavik.stagebox.network.SpeakerPixelLightControlPacket;
import com.oblavik.stagebox.network.StageBoxNetwork;

import java.io.IOException;
import java.util.stream.IntStream;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.DyeColor;

import org.junit.jupiter.api.Test;

import standin.StandInGame;

public class PixelLightGroupTest {
    public static final BlockPos SPEAKER = new BlockPos(0, 64, 4);
    static final BlockPos ROOT = new BlockPos(0, 64, 7);
    static final String QUADS = "minecraft:pipeline/debug_quads";
    /**
     * A recognisable value: the tests find it later with equals on the settings records.
     */
    static final PixelLightSettings CHASE = new PixelLightSettings(true, false, 1, 0xFF0000, 0x0000FF, 50, 100, false, 2);

    /** The test song, a speaker at SPEAKER wired to (0, 64, 5) and (0, 64, 6), its menu open. */
    public static StandInGame wiredSpeaker() throws IOException {
        StandInGame game = StandInGame.start();
        DeviceManagerTest.addSong(game);
        assertTrue(game.place(StageBox.STAGEBOX_SPEAKER_ITEM.get(), SPEAKER, Direction.NORTH));
        // Two wire blocks at z 5 and z 6 link the speaker at z 4 to ROOT at z 7.
        for (int z = 5; z < 7; z++) {
            assertTrue(game.place(StageBox.SPEAKER_WIRE_ITEMS.get(DyeColor.RED).get(), new BlockPos(0, 64, z), Direction.NORTH));
        }
        game.tick();
        game.use(SPEAKER);
        return game;
    }

    @Test
    void speakerTabSetsTheGroupAndItStaysWithThePixelsAsTheyJoinAndLeave() throws IOException {
        StandInGame game = wiredSpeaker();
        // Three pixels from ROOT along +Z; ROOT touches the last wire.
        for (int i = 0; i < 3; i++) {
            assertTrue(game.place(StageBox.PIXEL_LIGHT_ITEM.get(), ROOT.offset(0, 0, i), Direction.NORTH));
        }
        game.tick();
        // A new group draws no quads until it is switched on.
        assertEquals(0, game.frame().vertices(QUADS));
        // The mode labelled Rainbow draws a colour a pixel.
        game.clickWidget("Pixel");
        game.clickWidget("Pixel Light");
        AbstractWidget mode = game.widget("Mode");
        // Clicks three quarters along the slider's track, which runs 4 pixels in from each end and
        // selects the mode labelled Rainbow.
        game.click(mode.getX() + 4 + (mode.getWidth() - 8) * 0.75, mode.getY() + 10, 0);
        assertNotNull(game.widget("Mode: Rainbow"));
        PixelLightSettings rainbow = PixelLightNetworkManager.getClientGroups(game.client).get(ROOT).settings();
        // In a group of 3 at time 0, pixels 0, 1 and 2 each get their own colour.
        assertEquals(3, IntStream.range(0, 3).map(i -> PixelLightBatchRenderer.pixelColor(rainbow, i, 3, 0)).distinct().count());

        // The packet names the middle pixel, yet the settings cover the whole group and are read
        // back at its far end.
        StageBoxNetwork.sendToServer(new SpeakerPixelLightControlPacket(SPEAKER, ROOT.offset(0, 0, 1), CHASE));
        assertEquals(CHASE, PixelLightNetworkManager.getClientGroups(game.client).get(ROOT.offset(0, 0, 2)).settings());
        // A cube (six quads) a pixel.
        assertEquals(3 * 24, game.frame().vertices(QUADS));

        assertTrue(game.place(StageBox.PIXEL_LIGHT_ITEM.get(), ROOT.below(), Direction.NORTH));
        game.tick();
        PixelLightNetworkManager.PixelLightComponent grown = PixelLightNetworkManager.findComponent(game.server, ROOT);
        // A pixel placed below ROOT becomes the root of the grown group, which keeps CHASE.
        assertEquals(ROOT.below(), grown.rootPos());
        assertEquals(CHASE, grown.settings(game.server));

        game.breakBlock(ROOT.offset(0, 0, 1));
        game.tick();
        PixelLightNetworkManager.PixelLightComponent tail = PixelLightNetworkManager.findComponent(game.server, ROOT.offset(0, 0, 2));
        // Breaking the middle pixel splits the run, and the one-pixel tail gets a copy of CHASE.
        assertEquals(1, tail.positions().size());
        assertEquals(CHASE, tail.settings(game.server));
        // Only the group at ROOT is switched off, so only the tail's single cube of 24 vertices is
        // still drawn.
        StageBoxNetwork.sendToServer(new SpeakerPixelLightControlPacket(SPEAKER, ROOT, CHASE.withActive(false)));
        assertEquals(24, game.frame().vertices(QUADS));
    }
}
