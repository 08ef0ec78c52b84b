// Stand-in for the game's AudioStream: PCM audio read in chunks.
package net.minecraft.client.sounds;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;

public interface AudioStream extends Closeable {
    AudioFormat getFormat();

    /** Up to size bytes of PCM; an empty buffer when the stream has no more data. */
    ByteBuffer read(int size) throws IOException;
}
