package com.oblavik.stagebox.client.particle;

import com.oblavik.stagebox.StageBox;
import com.oblavik.stagebox.block.SmokeMachineBlock;
import com.oblavik.stagebox.block.entity.SmokeMachineBlockEntity;
import com.oblavik.stagebox.smoke.SmokeMachineSettings;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Client ticker of the smoke machines: an active machine puffs smoke particles out of its front.
 * Mode 0 puffs steadily, 1 in bursts, 2 as low fog.
 */
public final class SmokeMachineClientManager {
    private static final int MAX_PUFFS_PER_TICK = 8;
    /** Puffs that were due but none could be made for this long drop the carried backlog. */
    private static final long STALL_TICKS = 40L;
    private static final int BURST_TICKS = 6;
    /** The machines each level has puffed for, so clear can reset their counters. */
    private static final Map<Level, Set<SmokeMachineBlockEntity>> EMITTING = new WeakHashMap<>();

    private SmokeMachineClientManager() {
    }

    public static void processMachine(Level level, BlockPos pos, BlockState state, SmokeMachineBlockEntity machine) {
        SmokeMachineSettings settings = machine.getSettings();
        if (!settings.active()) {
            machine.resetClientEmissionState();
            return;
        }
        EMITTING.computeIfAbsent(level, ignored -> Collections.newSetFromMap(new WeakHashMap<>())).add(machine);
        long gameTime = level.getGameTime();
        int count = machine.accumulateClientEmission(puffsPerTick(settings, pos, gameTime), MAX_PUFFS_PER_TICK);
        if (count == 0) {
            return;
        }
        Direction facing = state.hasProperty(SmokeMachineBlock.FACING) ? state.getValue(SmokeMachineBlock.FACING) : Direction.NORTH;
        int spawned = 0;
        for (int index = 0; index < count; index++) {
            if (spawnPuff(level.getRandom(), pos, facing, settings)) {
                spawned++;
            }
        }
        if (spawned > 0) {
            machine.recordClientEmission(gameTime);
        } else if (machine.hasClientEmissionStalled(gameTime, STALL_TICKS)) {
            machine.resetClientEmissionState();
        }
    }

    /**
     * Steady and fog puff at a rate set by density and frequency. Bursts fire BURST_TICKS of dense
     * puffs every 60 ticks at 0% frequency down to every 10 at 100%, offset per machine.
     */
    static double puffsPerTick(SmokeMachineSettings settings, BlockPos pos, long gameTime) {
        double density = settings.densityPercent() / 100.0;
        double frequency = settings.frequencyPercent() / 100.0;
        return switch (settings.mode()) {
            case 1 -> {
                int period = Mth.floor(Mth.lerp(frequency, 60.0, 10.0));
                long phase = Math.floorMod(gameTime + pos.hashCode(), (long) period);
                yield phase < BURST_TICKS ? 0.5 + 4.5 * density : 0.0;
            }
            case 2 -> (0.15 + 2.1 * density) * (0.25 + 0.75 * frequency);
            default -> (0.1 + 1.4 * density) * (0.25 + 0.75 * frequency);
        };
    }

    private static boolean spawnPuff(RandomSource random, BlockPos pos, Direction facing, SmokeMachineSettings settings) {
        boolean fog = settings.mode() == 2;
        double speed = 0.02 + 0.3 * settings.outputSpeedPercent() / 100.0 * (fog ? 0.4 : 1.0);
        double spread = settings.spreadPercent() / 100.0 * (fog ? 1.6 : 1.0);
        double sideways = (random.nextDouble() - 0.5) * 2.0 * spread * speed;
        double upward = (random.nextDouble() - 0.5) * spread * speed * (fog ? 0.1 : 1.0);
        double x = pos.getX() + 0.5 + facing.getStepX() * 0.55;
        double y = pos.getY() + (fog ? 0.15 : 0.4);
        double z = pos.getZ() + 0.5 + facing.getStepZ() * 0.55;
        // Sideways runs along the front, perpendicular to the facing.
        double velocityX = facing.getStepX() * speed - facing.getStepZ() * sideways;
        double velocityZ = facing.getStepZ() * speed + facing.getStepX() * sideways;
        Particle particle = Minecraft.getInstance().particleEngine.createParticle(
                StageBox.STAGEBOX_SMOKE_PARTICLE.get(), x, y, z, velocityX, upward, velocityZ);
        if (!(particle instanceof StageBoxSmokeParticle puff)) {
            return false;
        }
        int lifetime = Mth.floor(settings.lifetimeTicks() * (0.8 + 0.4 * random.nextDouble()));
        double rise = settings.risePercent() / 100.0 * 0.004 * (fog ? 0.1 : 1.0);
        float alpha = 0.2F + 0.35F * settings.densityPercent() / 100.0F;
        puff.configure(lifetime, 0.3F, (float) (0.8 + 1.2 * spread), alpha, rise);
        return true;
    }

    /** Resets the counters of the machines that puffed in this level and forgets them. */
    public static void clear(Level level) {
        Set<SmokeMachineBlockEntity> machines = EMITTING.remove(level);
        if (machines != null) {
            machines.forEach(SmokeMachineBlockEntity::resetClientEmissionState);
        }
    }
}
