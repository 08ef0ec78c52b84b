// Stand-in for the game's SoundInstance: a sound to play and its stream.
package net.minecraft.client.resources.sounds;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.sounds.AudioStream;

public interface SoundInstance {
    boolean isLooping();

    CompletableFuture<AudioStream> getStream(boolean looping);
}
