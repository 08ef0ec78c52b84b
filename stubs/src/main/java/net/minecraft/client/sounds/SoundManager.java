// Stand-in for the game's SoundManager: opens each played sound's stream in a channel and pumps it every tick.
package net.minecraft.client.sounds;

import com.mojang.blaze3d.audio.Channel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
    private final Map<SoundInstance, Channel> channels = new LinkedHashMap<>();
    private int nextSource = 1;

    /** Opens the instance's stream; a sound whose stream fails does not play. */
    public void play(SoundInstance sound) {
        AudioStream stream = sound.getStream(sound.isLooping()).exceptionally(error -> null).join();
        if (stream != null && !channels.containsKey(sound)) {
            Channel channel = new Channel(nextSource++, stream);
            channel.setVolume(sound.getVolume());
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
        new ArrayList<>(channels.keySet()).forEach(this::stop);
    }

    public Channel getChannel(SoundInstance sound) {
        return channels.get(sound);
    }

    /** One client tick: tickable sounds update, each channel takes the volume and reads a tick of audio; finished ones go. */
    public void tick() {
        for (Map.Entry<SoundInstance, Channel> entry : new ArrayList<>(channels.entrySet())) {
            if (entry.getKey() instanceof TickableSoundInstance tickable) {
                tickable.tick();
                if (tickable.isStopped()) {
                    stop(tickable);
                    continue;
                }
            }
            entry.getValue().setVolume(entry.getKey().getVolume());
            entry.getValue().updateStream();
            if (entry.getValue().stopped()) {
                channels.remove(entry.getKey());
            }
        }
    }
}
