// Stand-in for Mojang's audio Channel: pulls one tick of audio from its stream per update, no sound device.
package com.mojang.blaze3d.audio;

import java.io.IOException;
import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.sounds.AudioStream;

public class Channel {
    private final int source;
    private AudioStream stream;
    private boolean stopped;

    public Channel(int source, AudioStream stream) {
        this.source = source;
        this.stream = stream;
    }

    public void play() {
        stopped = false;
    }

    public void stop() {
        stopped = true;
        try {
            stream.close();
        } catch (IOException ignored) {
            // The stream is dropped either way.
        }
    }

    public boolean stopped() {
        return stopped;
    }

    public void updateStream() {
        AudioFormat format = stream.getFormat();
        try {
            ByteBuffer data = stream.read(Math.max(1, (int) (format.getFrameRate() / 20)) * Math.max(1, format.getFrameSize()));
            if (data == null || !data.hasRemaining()) {
                stop();
            }
        } catch (IOException exception) {
            stop();
        }
    }
}
