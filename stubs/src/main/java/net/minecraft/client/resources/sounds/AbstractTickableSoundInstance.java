// Stand-in for the game's AbstractTickableSoundInstance: a sound that stops itself when told.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;

public abstract class AbstractTickableSoundInstance extends AbstractSoundInstance implements TickableSoundInstance {
    private boolean stopped;

    protected AbstractTickableSoundInstance(Identifier location) {
        super(location);
    }

    @Override
    public boolean isStopped() {
        return stopped;
    }

    protected final void stop() {
        stopped = true;
        looping = false;
    }
}
