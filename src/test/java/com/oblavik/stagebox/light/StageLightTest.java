/*
 * Checks the Lights and Disco Balls tabs of the menu built by DeviceManagerTest.network(): which
 * render pass draws each kind of beam, how lights follow speaker playback when synced, and how
 * control values are limited. control() sends a StageLightControlPacket that names SPEAKER
 * directly, bypassing the screen. Laser beams are expected in QUEUED_BEAMS, drawn after the level,
 * and disco beams in "stagebox_stage_light_beam"; each frame checks that the other pass is empty.
 */
package com.oblavik.stagebox.light;

import static com.oblavik.stagebox.device.DeviceManagerTest.DISCO;
import static com.oblavik.stagebox.device.DeviceManagerTest.LASER;
import static com.oblavik.stagebox.device.DeviceManagerTest.SPEAKER;
import static com.oblavik.stagebox.device.DeviceManagerTest.device;
import static com.oblavik.stagebox.device.DeviceManagerTest.network;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.oblavik.stagebox.block.StageLightBlock;
import com.oblavik.stagebox.device.DeviceManagerTest;
import com.oblavik.stagebox.block.entity.StageLightBlockEntity;
import com.oblavik.stagebox.network.SpeakerActionPacket;
import com.oblavik.stagebox.network.StageBoxNetwork;
import com.oblavik.stagebox.network.StageLightControlPacket;
import com.oblavik.stagebox.network.StageLightControlPacket.Action;

import java.io.IOException;

import org.junit.jupiter.api.Test;

import standin.StandInGame;
import standin.client.Frame;

class StageLightTest {
    /**
     * The pipeline used by the pass that draws queued beams after the level.
     */
    private static final String QUEUED_BEAMS = "stagebox:pipeline/stage_light_beam";

    private static void control(StageLightType type, Action action, int value) {
        StageBoxNetwork.sendToServer(new StageLightControlPacket(SPEAKER, type, action, value));
    }

    @Test
    void activeLaserBeamsAreDrawnAfterTheLevelAndDroppedAtTheFrameEnd() {
        StandInGame game = network();
        game.clickWidget("Lights");
        // A new laser starts green, in the button label and in the block entity alike.
        assertNotNull(game.widget("Colour: Green"));
        assertEquals(0x00FF00, device(game, LASER, StageLightBlockEntity.class).getColorRgb());
        // The label shows the current state, so clicking "Power: Off" turns the laser on, which
        // the block state's ACTIVE confirms.
        game.clickWidget("Power: Off");
        assertTrue(game.server.getBlockState(LASER).getValue(StageLightBlock.ACTIVE));
        Frame frame = game.frame();
        // The default sweep: five beams of two crossed quads, drawn by the after-level pass.
        assertEquals(5 * 8, frame.vertices(QUEUED_BEAMS));
        // Laser beams never go through the in-level beam type.
        assertEquals(0, frame.vertices("stagebox_stage_light_beam"));

        control(StageLightType.LASER, Action.ACTIVE, 0);
        // Once the laser is off, the next frame queues no beams, so none are carried over from the
        // frame before.
        assertEquals(0, game.frame().vertices(QUEUED_BEAMS));
        game.clickWidget("Disco Balls");
        game.clickWidget("Power: Off");
        frame = game.frame();
        // Disco balls draw in the level pass: 24 beams of 8 vertices give 192, and the queue stays
        // empty.
        assertEquals(24 * 8, frame.vertices("stagebox_stage_light_beam"));
        assertEquals(0, frame.vertices(QUEUED_BEAMS));
    }

    @Test
    void syncedLightsFollowTheSpeakerAndDiscoSpreadSkipsLasers() throws IOException {
        StandInGame game = network();
        StageLightBlockEntity laser = device(game, LASER, StageLightBlockEntity.class);
        // The laser is switched on first, so the next ACTIVE after SYNC shows that syncing
        // overrides a plain on.
        control(StageLightType.LASER, Action.ACTIVE, 1);
        // Synced to a silent speaker, a light stays off until it plays.
        control(StageLightType.LASER, Action.SYNC, 1);
        control(StageLightType.LASER, Action.ACTIVE, 1);
        assertFalse(laser.isActive());
        DeviceManagerTest.addSong(game);
        StageBoxNetwork.sendToServer(new SpeakerActionPacket(SPEAKER, SpeakerActionPacket.Action.PLAY, "Party", "tone.ogg", 70, 0, 20));
        game.tick();
        // One tick after PLAY the synced laser is active, and so is its block state.
        assertTrue(laser.isActive());
        assertTrue(game.server.getBlockState(LASER).getValue(StageLightBlock.ACTIVE));

        // DISCO_SPREAD sent for the laser type leaves the disco ball's wide spread untouched.
        control(StageLightType.LASER, Action.DISCO_SPREAD, 0);
        assertTrue(device(game, DISCO, StageLightBlockEntity.class).isDiscoWideSpread());
        control(StageLightType.DISCO_BALL, Action.DISCO_SPREAD, 0);
        assertFalse(device(game, DISCO, StageLightBlockEntity.class).isDiscoWideSpread());
        // An effect index one past EFFECT_COUNT ends up as effect 1.
        control(StageLightType.LASER, Action.EFFECT, StageLightBlockEntity.EFFECT_COUNT + 1);
        assertEquals(1, laser.getEffect());
    }
}
