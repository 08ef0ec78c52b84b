/*
 * Checks smoke machines and spark fountains on DeviceManagerTest.network(). Higher density gives
 * more puffs, control packets work only while the speaker's menu is open and only for machines on
 * its network, and spark particles stay under a cap that is reset when a new game starts. Puffs
 * are counted in the client's particle engine and sparks through StageBoxSparkParticle's active
 * count.
 */
package com.oblavik.stagebox.smoke;

import static com.oblavik.stagebox.device.DeviceManagerTest.SMOKE;
import static com.oblavik.stagebox.device.DeviceManagerTest.SPARK;
import static com.oblavik.stagebox.device.DeviceManagerTest.SPEAKER;
import static com.oblavik.stagebox.device.DeviceManagerTest.UNWIRED_SMOKE;
import static com.oblavik.stagebox.device.DeviceManagerTest.device;
import static com.oblavik.stagebox.device.DeviceManagerTest.network;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.oblavik.stagebox.StageBox;
import com.oblavik.stagebox.block.entity.SmokeMachineBlockEntity;
import com.oblavik.stagebox.client.particle.SparkFountainClientManager;
import com.oblavik.stagebox.client.particle.StageBoxSmokeParticle;
import com.oblavik.stagebox.client.particle.StageBoxSparkParticle;
import com.oblavik.stagebox.network.SpeakerSmokeMachineControlPacket;
import com.oblavik.stagebox.network.SpeakerSparkFountainControlPacket;
import com.oblavik.stagebox.network.StageBoxNetwork;
import com.oblavik.stagebox.spark.SparkFountainSettings;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import org.junit.jupiter.api.Test;

import standin.StandInGame;

class SmokeAndSparkTest {
    private static long smokePuffs() {
        // Counts only smoke particles, so other particles in the engine do not change the result.
        return Minecraft.getInstance().particleEngine.particles().stream().filter(StageBoxSmokeParticle.class::isInstance).count();
    }

    /** The puffs added over 40 ticks; they live 320 ticks or more. */
    private static long puffsOver(StandInGame game, boolean active, int density) {
        // Only active and density change between calls, so the counts compare like with like.
        SmokeMachineSettings settings = new SmokeMachineSettings(active, false, 0, density, 50, 30, 40, 400, 50);
        StageBoxNetwork.sendToServer(new SpeakerSmokeMachineControlPacket(SPEAKER, SMOKE, settings));
        // Counts before and after: the difference is the puffs added, since none of them lives
        // fewer than 40 ticks.
        long before = smokePuffs();
        game.tick(40);
        return smokePuffs() - before;
    }

    @Test
    void activeMachinesPuffMoreAtHigherDensity() {
        StandInGame game = network();
        assertEquals(0, puffsOver(game, false, 100));
        // An inactive machine adds 0; density 90 must give more than twice what density 10 gives.
        long thin = puffsOver(game, true, 10);
        assertTrue(thin > 0);
        assertTrue(puffsOver(game, true, 90) > 2 * thin);
    }

    @Test
    void controlsNeedTheSpeakersMenuAndAMachineOnItsNetwork() {
        StandInGame game = network();
        SmokeMachineSettings on = SmokeMachineSettings.defaults().withActive(true);
        // The menu is still open, but the machine is off the network, so it stays off.
        StageBoxNetwork.sendToServer(new SpeakerSmokeMachineControlPacket(SPEAKER, UNWIRED_SMOKE, on));
        assertFalse(device(game, UNWIRED_SMOKE, SmokeMachineBlockEntity.class).getSettings().active());
        // After the menu closes, even the wired machine ignores the packet.
        game.player.closeContainer();
        StageBoxNetwork.sendToServer(new SpeakerSmokeMachineControlPacket(SPEAKER, SMOKE, on));
        assertFalse(device(game, SMOKE, SmokeMachineBlockEntity.class).getSettings().active());
    }

    @Test
    void fountainsKeepToTheSparkCapUntilTheLevelUnloads() {
        StandInGame game = network();
        // A second fountain at the start of the wire doubles demand, so the two together can reach
        // the cap.
        BlockPos second = new BlockPos(-1, 64, 3);
        assertTrue(game.place(StageBox.SPARK_FOUNTAIN_ITEM.get(), second, Direction.NORTH));
        SparkFountainSettings full = new SparkFountainSettings(true, false, 0, 16, 50, 100, 100, 40, 50, 50, 0xFFB347);
        for (BlockPos fountain : new BlockPos[]{SPARK, second}) {
            StageBoxNetwork.sendToServer(new SpeakerSparkFountainControlPacket(SPEAKER, fountain, full));
        }
        game.tick(120);
        int sparks = StageBoxSparkParticle.getActiveCount();
        // After 120 ticks the count sits within 60 below the cap, never above it.
        assertTrue(sparks <= SparkFountainClientManager.MAX_ACTIVE_SPARKS && sparks > SparkFountainClientManager.MAX_ACTIVE_SPARKS - 60);

        // Starting a new game unloads the old level, and the spark count returns to 0.
        StandInGame.start();
        assertEquals(0, StageBoxSparkParticle.getActiveCount());
    }
}
