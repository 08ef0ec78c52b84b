// Stand-in for the game's SoundInstance: a sound to play, with its place, volume and stream.
package net.minecraft.client.resources.sounds;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.sounds.AudioStream;
import net.minecraft.resources.Identifier;

public interface SoundInstance {
    Identifier getIdentifier();

    float getVolume();

    double getX();

    double getY();

    double getZ();

    boolean isLooping();

    /** The stand-in has no sound assets: instances that play give their own stream. */
    default CompletableFuture<AudioStream> getStream(boolean looping) {
        return CompletableFuture.failedFuture(new IllegalStateException("No sound asset for " + getIdentifier()));
    }
}
