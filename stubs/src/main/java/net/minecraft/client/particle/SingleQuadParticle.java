// Stand-in for the game's SingleQuadParticle: a particle drawn as one camera-facing sprite quad.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public abstract class SingleQuadParticle extends Particle {
    protected float quadSize = 0.1F * (random.nextFloat() * 0.5F + 0.5F) * 2.0F;
    protected float rCol = 1.0F;
    protected float gCol = 1.0F;
    protected float bCol = 1.0F;
    protected float alpha = 1.0F;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, TextureAtlasSprite sprite) {
        super(level, x, y, z);
    }

    protected abstract Layer getLayer();

    /**
     * The sprite is dropped here, as in the constructor; the game's particle stores it for its
     * quad.
     */
    protected void setSprite(TextureAtlasSprite sprite) {
    }

    public void setSpriteFromAge(SpriteSet sprites) {
        if (isAlive()) {
            setSprite(sprites.get(age, lifetime));
        }
    }

    public record Layer(String name) {
        public static final Layer TRANSLUCENT = new Layer("translucent");
    }
}
