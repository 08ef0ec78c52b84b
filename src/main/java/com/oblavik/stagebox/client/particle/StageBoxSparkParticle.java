/*
 * Client-side spark particle whose Provider creates one instance per spawn at the given position
 * and velocity, after which configure can override lifetime, size, alpha, colour and flicker
 * strength. tick moves the spark with its own drag and gravity, then recomputes alpha and quad
 * size from a fade curve and a sine flicker. A static counter goes up in the constructor and down
 * once in remove, with the counted flag blocking repeat decrements. configure resets the current
 * size and alpha to the new base values, so it belongs before the first tick.
 */
package com.oblavik.stagebox.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/** Spark drawn as a single textured quad, with drag, gravity, fade-out and flicker. */
public final class StageBoxSparkParticle extends SingleQuadParticle {
    // Vanilla friction/gravity are disabled; drag and gravity are applied manually in tick().
    static final double DRAG = 0.986;
    static final double GRAVITY = 0.04;

    /**
     * Number of live sparks across all instances; the floor of zero in remove keeps it
     * non-negative even after clearActiveCount zeroes it while sparks still exist.
     */
    private static int activeCount;

    private final SpriteSet spriteSet;
    private float baseSize = 0.055F;
    private float baseAlpha = 0.95F;
    private float sparkleStrength = 1.0F;
    private final float sparklePhase;
    private final float sparkleFrequency;
    /**
     * Cleared on the first remove, so calling remove again leaves activeCount alone.
     */
    private boolean counted = true;

    private StageBoxSparkParticle(ClientLevel level, double x, double y, double z,
            double velocityX, double velocityY, double velocityZ, SpriteSet spriteSet) {
        super(level, x, y, z, spriteSet.get(0, 1));
        this.xd = velocityX;
        this.yd = velocityY;
        this.zd = velocityZ;
        this.spriteSet = spriteSet;
        // Random phase in [0, 2π) keeps sparks spawned together from flickering in step.
        this.sparklePhase = random.nextFloat() * (float) (Math.PI * 2.0);
        // Frequency falls between 0.7 and 1.55 radians per tick of age.
        this.sparkleFrequency = 0.7F + random.nextFloat() * 0.85F;
        this.friction = 1.0F;
        this.gravity = 0.0F;
        this.hasPhysics = false;
        this.lifetime = 48;
        this.quadSize = baseSize;
        this.alpha = baseAlpha;
        setSprite(spriteSet.get(random));
        activeCount++;
    }

    /**
     * sparklePercent is not clamped here, but tick caps its effect at 200 percent. rgb is unpacked
     * as 0xRRGGBB, so 0xFF8000 gives r=1.0, g≈0.502, b=0.0.
     */
    public void configure(int lifetimeTicks, float size, float alpha, int rgb, int sparklePercent) {
        this.lifetime = Mth.clamp(lifetimeTicks, 5, 140);
        this.baseSize = Mth.clamp(size, 0.025F, 0.13F);
        this.baseAlpha = Mth.clamp(alpha, 0.15F, 1.0F);
        this.sparkleStrength = sparklePercent / 100.0F;
        this.rCol = ((rgb >>> 16) & 255) / 255.0F;
        this.gCol = ((rgb >>> 8) & 255) / 255.0F;
        this.bCol = (rgb & 255) / 255.0F;
        this.quadSize = baseSize;
        this.alpha = baseAlpha;
        setSpriteFromAge(spriteSet);
    }

    public static int getActiveCount() {
        return activeCount;
    }

    public static void clearActiveCount() {
        activeCount = 0;
    }

    @Override
    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;

        // age is compared before it is incremented, so with lifetime 48 the spark moves on 48
        // ticks and is removed on the tick where age reaches 48.
        if (this.age++ >= this.lifetime) {
            remove();
            return;
        }

        this.move(this.xd, this.yd, this.zd);
        this.xd *= DRAG;
        this.zd *= DRAG;
        // Starting from yd=0 the vertical speed goes 0 → -0.04 → -0.0794, heading toward a
        // terminal speed of -0.04/(1-0.986) ≈ -2.86 blocks per tick.
        this.yd = this.yd * DRAG - GRAVITY;
        setSpriteFromAge(this.spriteSet);

        // Fade holds at 1 up to 65% of life, falls linearly to 0.82 by 80%, then eases to 0 with
        // smoothstep; at lifetime 40 and age 30, life=0.75 gives fade ≈ 0.88.
        float life = (float) this.age / this.lifetime;
        float fade;
        if (life <= 0.65F) {
            fade = 1.0F;
        } else if (life <= 0.80F) {
            fade = Mth.lerp((life - 0.65F) / 0.15F, 1.0F, 0.82F);
        } else {
            float finish = (float) smoothstep(Mth.clamp((life - 0.80F) / 0.20F, 0.0F, 1.0F));
            fade = 0.82F * (1.0F - finish);
        }

        float flicker = 1.0F;
        if (this.sparkleStrength > 0.0F) {
            float wave = 0.5F + 0.5F * Mth.sin(this.age * this.sparkleFrequency + this.sparklePhase);
            // At 100 percent the blend weight is 0.28, so flicker ranges from about 0.874 to 1.0;
            // at the cap of 0.56 the low end drops to about 0.748.
            flicker = Mth.lerp(Mth.clamp(this.sparkleStrength * 0.28F, 0.0F, 0.56F),
                    1.0F, 0.55F + wave * 0.45F);
        }

        this.alpha = this.baseAlpha * fade * flicker;
        // Size follows the flicker: at flicker 1.0 the quad is 1.12 times baseSize.
        this.quadSize = this.baseSize * (0.82F + 0.30F * flicker);
    }

    @Override
    protected Layer getLayer() {
        return Layer.TRANSLUCENT;
    }

    @Override
    protected int getLightCoords(float partialTicks) {
        return 15728880;
    }

    @Override
    public void remove() {
        if (this.counted) {
            activeCount = Math.max(0, activeCount - 1);
            this.counted = false;
        }
        super.remove();
    }

    private static double smoothstep(double value) {
        // Cubic 3x²−2x³, which is 0 at x=0 and 1 at x=1 with zero slope at both ends; the caller
        // clamps its input to [0, 1].
        return value * value * (3.0 - 2.0 * value);
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet spriteSet;

        public Provider(SpriteSet spriteSet) {
            this.spriteSet = spriteSet;
        }

        @Override
        public Particle createParticle(SimpleParticleType options, ClientLevel level,
                double x, double y, double z, double xd, double yd, double zd,
                RandomSource random) {
            return new StageBoxSparkParticle(level, x, y, z, xd, yd, zd, spriteSet);
        }
    }
}
