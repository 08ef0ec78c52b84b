// Stand-in for Mojang's audio Channel: pulls one tick of audio from its stream per update, no sound device.
package com.mojang.blaze3d.audio;

import java.io.IOException;
import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.sounds.AudioStream;

public class Channel {
    private final int source;
    private AudioStream stream;
    private boolean playing;
    private boolean stopped;
    private float volume = 1.0F;
    private long bytesRead;

    public Channel(int source, AudioStream stream) {
        this.source = source;
        this.stream = stream;
    }

    public void play() {
        playing = true;
        stopped = false;
    }

    public void stop() {
        playing = false;
        stopped = true;
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException ignored) {
            // The stream is dropped either way.
        }
        stream = null;
    }

    public boolean stopped() {
        return stopped;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    /** Bytes of decoded audio this channel has pulled from its stream. */
    public long bytesRead() {
        return bytesRead;
    }

    /** Reads one game tick (1/20 s) of audio; a stream that gives no more data, or fails, stops the channel. */
    public void updateStream() {
        if (!playing) {
            return;
        }
        AudioFormat format = stream.getFormat();
        int frameSize = Math.max(1, format.getFrameSize());
        try {
            ByteBuffer data = stream.read(Math.max(1, (int) (format.getFrameRate() / 20.0F)) * frameSize);
            if (data == null || !data.hasRemaining()) {
                stop();
            } else {
                bytesRead += data.remaining();
            }
        } catch (IOException exception) {
            stop();
        }
    }
}
