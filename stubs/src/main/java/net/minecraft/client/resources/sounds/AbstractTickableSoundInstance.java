// Stand-in for the game's AbstractTickableSoundInstance: a sound updated every tick that stops itself when told.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;

public abstract class AbstractTickableSoundInstance implements SoundInstance {
    protected float volume = 1.0F;
    protected double x;
    protected double y;
    protected double z;
    protected boolean looping;
    private boolean stopped;

    protected AbstractTickableSoundInstance(Identifier location) {
    }

    public abstract void tick();

    public boolean isStopped() {
        return stopped;
    }

    protected final void stop() {
        stopped = true;
    }

    @Override
    public boolean isLooping() {
        return looping;
    }
}
