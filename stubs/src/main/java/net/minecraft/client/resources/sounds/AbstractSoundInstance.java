// Stand-in for the game's AbstractSoundInstance: the plain fields of a sound.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected final Identifier location;
    protected float volume = 1.0F;
    protected double x;
    protected double y;
    protected double z;
    protected boolean looping;

    protected AbstractSoundInstance(Identifier location) {
        this.location = location;
    }

    @Override
    public Identifier getIdentifier() {
        return location;
    }

    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }

    @Override
    public double getZ() {
        return z;
    }

    @Override
    public boolean isLooping() {
        return looping;
    }
}
