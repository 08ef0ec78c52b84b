package com.oblavik.stagebox.client.particle;

import com.oblavik.stagebox.StageBox;
import com.oblavik.stagebox.block.entity.SparkFountainBlockEntity;
import com.oblavik.stagebox.spark.SparkFountainSettings;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Client ticker of the spark fountains: an active fountain throws sparks up to its height. Mode 0
 * is a steady fountain, 1 bursts of durationTicks, 2 a wide fan that turns. All fountains together
 * keep at most MAX_ACTIVE_SPARKS alive.
 */
public final class SparkFountainClientManager {
    public static final int MAX_ACTIVE_SPARKS = 600;
    private static final int MAX_SPARKS_PER_TICK = 24;
    /** The fountains each level has thrown sparks for, so clear can reset their counters. */
    private static final Map<Level, Set<SparkFountainBlockEntity>> EMITTING = new WeakHashMap<>();

    private SparkFountainClientManager() {
    }

    public static void processFountain(Level level, BlockPos pos, BlockState state, SparkFountainBlockEntity fountain) {
        SparkFountainSettings settings = fountain.getSettings();
        if (!settings.active()) {
            fountain.resetClientEmission();
            return;
        }
        EMITTING.computeIfAbsent(level, ignored -> Collections.newSetFromMap(new WeakHashMap<>())).add(fountain);
        long gameTime = level.getGameTime();
        int room = MAX_ACTIVE_SPARKS - StageBoxSparkParticle.getActiveCount();
        int count = Math.min(room, fountain.accumulateClientEmission(sparksPerTick(settings, pos, gameTime), MAX_SPARKS_PER_TICK));
        for (int index = 0; index < count; index++) {
            spawnSpark(level.getRandom(), pos, settings, gameTime);
        }
    }

    /**
     * Density sets the rate, up to 12 sparks a tick. Bursts run durationTicks and repeat after a
     * pause of 80 ticks at 0% frequency down to 5 at 100%, offset per fountain.
     */
    static double sparksPerTick(SparkFountainSettings settings, BlockPos pos, long gameTime) {
        double rate = 0.5 + 11.5 * settings.densityPercent() / 100.0;
        if (settings.mode() == 1) {
            long pause = Mth.floor(Mth.lerp(settings.frequencyPercent() / 100.0, 80.0, 5.0));
            long phase = Math.floorMod(gameTime + pos.hashCode(), settings.durationTicks() + pause);
            return phase < settings.durationTicks() ? rate * 1.5 : 0.0;
        }
        return rate;
    }

    private static void spawnSpark(RandomSource random, BlockPos pos, SparkFountainSettings settings, long gameTime) {
        double intensity = settings.intensityPercent() / 100.0;
        // A launch speed of sqrt(2 g h) rises about heightBlocks against the particle's gravity.
        double speed = Math.sqrt(2.0 * StageBoxSparkParticle.GRAVITY * settings.heightBlocks())
                * (0.85 + 0.3 * random.nextDouble());
        double width = settings.widthPercent() / 100.0;
        double horizontal = speed * width * 0.35 * random.nextDouble();
        double angle = random.nextDouble() * Math.PI * 2.0;
        if (settings.mode() == 2) {
            // The fan throws along one turning line, wider than the fountain.
            horizontal = speed * (0.15 + width * 0.6) * (random.nextDouble() * 2.0 - 1.0);
            angle = gameTime * 0.05;
        }
        Particle particle = Minecraft.getInstance().particleEngine.createParticle(
                StageBox.SPARK_PARTICLE.get(), pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5,
                Math.cos(angle) * horizontal, speed, Math.sin(angle) * horizontal);
        if (particle instanceof StageBoxSparkParticle spark) {
            // Up and down again takes about twice speed / g ticks.
            int lifetime = Mth.floor(2.0 * speed / StageBoxSparkParticle.GRAVITY * (0.8 + 0.3 * random.nextDouble()));
            spark.configure(lifetime, (float) (0.035 + 0.06 * intensity), (float) (0.45 + 0.55 * intensity),
                    settings.color(), settings.sparklePercent());
        }
    }

    /** Drops the level's sparks from the count and resets the counters of its fountains. */
    public static void clear(Level level) {
        StageBoxSparkParticle.clearActiveCount();
        Set<SparkFountainBlockEntity> fountains = EMITTING.remove(level);
        if (fountains != null) {
            fountains.forEach(SparkFountainBlockEntity::resetClientEmission);
        }
    }
}
