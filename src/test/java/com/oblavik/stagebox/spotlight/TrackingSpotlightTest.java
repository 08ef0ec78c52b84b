/*
 * Checks tracking spotlights as the client sees them after a control packet sent through SPEAKER.
 * It covers turning toward a selected player at a limited speed, drawing the beam and tinting the
 * lit player, ignoring out-of-range players in nearest mode, and holding home in home mode. The
 * aim helper sends each setup and returns the client's block entity, which later aim calls update
 * in place.
 */
package com.oblavik.stagebox.spotlight;

import static com.oblavik.stagebox.device.DeviceManagerTest.SPEAKER;
import static com.oblavik.stagebox.device.DeviceManagerTest.SPOTLIGHT;
import static com.oblavik.stagebox.device.DeviceManagerTest.network;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.oblavik.stagebox.block.entity.TrackingSpotlightBlockEntity;
import com.oblavik.stagebox.client.renderer.TrackingSpotlightClientLighting;
import com.oblavik.stagebox.network.SpeakerTrackingSpotlightControlPacket;
import com.oblavik.stagebox.network.StageBoxNetwork;

import org.junit.jupiter.api.Test;

import standin.StandInGame;

class TrackingSpotlightTest {
    /** Red, home at pan 45 and tilt -20; returns the client's copy of the spotlight. */
    private static TrackingSpotlightBlockEntity aim(StandInGame game, int mode, int rotationSpeed, int range) {
        StageBoxNetwork.sendToServer(new SpeakerTrackingSpotlightControlPacket(SPEAKER, SPOTLIGHT,
                new TrackingSpotlightSettings(true, false, mode, game.player.getUUID(), "Player", range, rotationSpeed,
                        0xFF0000, 100, 100, 32, 45, -20)));
        return (TrackingSpotlightBlockEntity) game.client.getBlockEntity(SPOTLIGHT);
    }

    @Test
    void followsThePlayerAtItsRotationSpeedAndTintsThePlayerInTheBeam() {
        StandInGame game = network();
        game.teleport(-6.5, 64, 7.5);
        // MODE_SELECTED targets the test player by UUID, at 10% speed and range 32.
        TrackingSpotlightBlockEntity spotlight = aim(game, TrackingSpotlightSettings.MODE_SELECTED, 10, 32);
        // Pan is sampled after two ticks and again one tick later, so the check measures one
        // tick's turn.
        game.tick(2);
        float pan = spotlight.getRenderPan(1F);
        game.tick();
        // 10% turns 1.2 degrees a tick; the player is about 90 degrees away.
        assertEquals(1.2F, Math.abs(spotlight.getRenderPan(1F) - pan), 1.0E-3F);
        // 100 ticks at 1.2 degrees turn 120 degrees, more than the roughly 90 to the player, so
        // the beam is on target when the frame is drawn.
        game.tick(100);
        assertTrue(game.frame().vertices("stagebox_tracking_spotlight_beam") > 0);
        int tint = TrackingSpotlightClientLighting.getEntityHighlightColor(game.localPlayer, 1F);
        // The beam's red at 45%.
        assertEquals(0x730000, tint & 0xFFFFFF);
    }

    @Test
    void nearestModeIgnoresPlayersOutOfRangeAndHomeModeHoldsHome() {
        StandInGame game = network();
        // The player is about 7 blocks away.
        TrackingSpotlightBlockEntity spotlight = aim(game, TrackingSpotlightSettings.MODE_NEAREST, 100, 3);
        game.tick(20);
        assertFalse(spotlight.hasClientTrackingAim());
        assertEquals(45F, spotlight.getRenderPan(1F), 1.0E-3F);
        // Four blocks nearer along x brings the player inside range 3.
        game.teleport(-2.5, 64, 7.5);
        game.tick(20);
        assertTrue(spotlight.hasClientTrackingAim());
        // Passes only once pan has left home by more than one degree.
        assertNotEquals(45F, spotlight.getRenderPan(1F), 1.0F);

        // The return value is ignored because the spotlight from the first aim is the same client
        // object and takes the new mode.
        aim(game, TrackingSpotlightSettings.MODE_HOME, 100, 3);
        game.tick(20);
        assertFalse(spotlight.hasClientTrackingAim());
        assertEquals(45F, spotlight.getRenderPan(1F), 1.0E-3F);
        assertEquals(-20F, spotlight.getRenderTilt(1F), 1.0E-3F);
    }
}
