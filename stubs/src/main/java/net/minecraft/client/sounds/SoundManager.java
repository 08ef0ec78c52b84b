// Stand-in for the game's SoundManager: opens each played sound's stream in a channel and pumps it every tick.
package net.minecraft.client.sounds;

import com.mojang.blaze3d.audio.Channel;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;

public class SoundManager {
    private final Map<SoundInstance, Channel> channels = new LinkedHashMap<>();

    public void play(SoundInstance sound) {
        // The stream is awaited here on the calling thread, where the game loads it
        // asynchronously.
        AudioStream stream = sound.getStream(sound.isLooping()).exceptionally(error -> null).join();
        if (stream != null) {
            Channel channel = new Channel(channels.size() + 1, stream);
            channel.play();
            channels.put(sound, channel);
        }
    }

    public boolean isActive(SoundInstance sound) {
        return channels.containsKey(sound);
    }

    public void stop(SoundInstance sound) {
        Channel channel = channels.remove(sound);
        if (channel != null) {
            channel.stop();
        }
    }

    public void stop() {
        List.copyOf(channels.keySet()).forEach(this::stop);
    }

    public void tick() {
        for (SoundInstance sound : List.copyOf(channels.keySet())) {
            if (sound instanceof AbstractTickableSoundInstance tickable) {
                tickable.tick();
                if (tickable.isStopped()) {
                    stop(sound);
                    continue;
                }
            }
            channels.get(sound).updateStream();
            if (channels.get(sound).stopped()) {
                channels.remove(sound);
            }
        }
    }
}
