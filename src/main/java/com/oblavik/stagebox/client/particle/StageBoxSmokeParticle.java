/*
 * Moves a smoke puff each tick with its own drag and upward pull, then recomputes its size and
 * alpha from how far it is through its life. A provider builds each particle with a random sprite
 * and a slightly varied grey. Until configure is called, the puff uses its default lifetime,
 * sizes, alpha and rise. Calling configure clamps those values and restarts the size and alpha at
 * their starting values.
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

/** A smoke puff: drifts and slows, rises, grows and fades out over its life. */
public final class StageBoxSmokeParticle extends SingleQuadParticle {
    static final double DRAG = 0.94;

    private final SpriteSet spriteSet;
    private float startSize = 0.35F;
    private float endSize = 1.4F;
    private float baseAlpha = 0.45F;
    private double riseAcceleration = 0.002;

    private StageBoxSmokeParticle(ClientLevel level, double x, double y, double z,
            double velocityX, double velocityY, double velocityZ, SpriteSet spriteSet) {
        // The superclass constructor needs a sprite up front, and a random one replaces it a few
        // lines below.
        super(level, x, y, z, spriteSet.get(0, 1));
        this.xd = velocityX;
        this.yd = velocityY;
        this.zd = velocityZ;
        this.spriteSet = spriteSet;
        // Friction is 1 and gravity is 0 because tick applies drag and rise itself.
        this.friction = 1.0F;
        this.gravity = 0.0F;
        // With physics on, move stops the puff against blocks.
        this.hasPhysics = true;
        this.lifetime = 100;
        this.quadSize = startSize;
        this.alpha = baseAlpha;
        // A slightly varied grey keeps a cloud of puffs from looking flat.
        float grey = 0.82F + random.nextFloat() * 0.12F;
        this.rCol = grey;
        this.gCol = grey;
        this.bCol = grey;
        setSprite(spriteSet.get(random));
    }

    /**
     * Inputs are clamped: lifetime 10..400 ticks, sizes 0.05..4, alpha 0.05..1, rise 0..0.02
     * blocks per tick squared.
     */
    public void configure(int lifetimeTicks, float startSize, float endSize, float alpha, double riseAcceleration) {
        this.lifetime = Mth.clamp(lifetimeTicks, 10, 400);
        this.startSize = Mth.clamp(startSize, 0.05F, 4.0F);
        this.endSize = Mth.clamp(endSize, 0.05F, 4.0F);
        this.baseAlpha = Mth.clamp(alpha, 0.05F, 1.0F);
        this.riseAcceleration = Mth.clamp(riseAcceleration, 0.0, 0.02);
        this.quadSize = this.startSize;
        this.alpha = this.baseAlpha;
        // This replaces the random sprite with the one picked by age.
        setSpriteFromAge(spriteSet);
    }

    @Override
    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        // The check compares the age before incrementing it, so a lifetime of 100 gives 100 moving
        // ticks, and the puff is removed on the next tick.
        if (this.age++ >= this.lifetime) {
            remove();
            return;
        }
        this.move(this.xd, this.yd, this.zd);
        this.xd *= DRAG;
        this.zd *= DRAG;
        // Rising: the drag pulls toward a steady climb of riseAcceleration / (1 - DRAG).
        this.yd = this.yd * DRAG + this.riseAcceleration;
        // This happens after the move, so the sprite advances through the set as age approaches
        // lifetime.
        setSpriteFromAge(this.spriteSet);

        float life = (float) this.age / (float) this.lifetime;
        // Grows quickly at first, then slowly; fades in over the first 10% and out over the last
        // 60%.
        this.quadSize = Mth.lerp(1.0F - (1.0F - life) * (1.0F - life), this.startSize, this.endSize);
        float fadeIn = Mth.clamp(life / 0.1F, 0.0F, 1.0F);
        // The fade-out stays at 1 until life passes 0.4. At life 0.7 it is 0.3 / 0.6 = 0.5, which
        // halves the alpha.
        float fadeOut = Mth.clamp((1.0F - life) / 0.6F, 0.0F, 1.0F);
        this.alpha = this.baseAlpha * fadeIn * fadeOut;
    }

    @Override
    protected Layer getLayer() {
        // A translucent layer is needed for the alpha fade to show.
        return Layer.TRANSLUCENT;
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
            // The velocities given to createParticle become the puff's initial motion.
            return new StageBoxSmokeParticle(level, x, y, z, xd, yd, zd, spriteSet);
        }
    }
}
