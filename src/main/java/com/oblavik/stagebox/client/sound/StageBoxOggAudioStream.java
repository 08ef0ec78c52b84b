/*
 * Streams an Ogg Vorbis song as PCM for the game's sound engine. The constructor pulls the header
 * packets through nextPacket and nextPage, which feed bytes from the input into jogg's sync and
 * stream state. read then copies bytes out of pending and refills it through decodeMore, which
 * decodes packets with jorbis; convert drops frames before the start position and packs the rest.
 * endOfData, failed and closed record the stream's state, and close releases the decoder state
 * once before closing the input.
 */
package com.oblavik.stagebox.client.sound;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.sounds.AudioStream;

/**
 * Decodes an OGG Vorbis song with jorbis into 16-bit little-endian PCM, starting at a playback
 * position given in game ticks (the samples before it are decoded and dropped).
 */
public class StageBoxOggAudioStream implements AudioStream {
    /**
     * Number of input bytes requested per read into the Ogg sync buffer.
     */
    private static final int READ_CHUNK = 4096;

    private final InputStream input;
    private final SyncState syncState = new SyncState();
    private final StreamState streamState = new StreamState();
    private final Page page = new Page();
    private final Packet packet = new Packet();
    private final Info info = new Info();
    private final Comment comment = new Comment();
    private final DspState dspState = new DspState();
    private final Block block = new Block(this.dspState);
    /**
     * Holder that synthesis_pcmout fills with per-channel float arrays; pcmIndex gives each
     * channel's start offset within them.
     */
    private final float[][][] pcmHolder = new float[1][][];
    private final AudioFormat format;
    private final int[] pcmIndex;
    private boolean streamStarted;
    /**
     * Frames still to drop before output begins; convert counts it down.
     */
    private long framesToSkip;
    /**
     * Decoded bytes not yet handed out; it starts empty, so the first read triggers decoding.
     */
    private ByteBuffer pending = ByteBuffer.allocate(0);
    private boolean endOfData;
    private boolean failed;
    private boolean closed;

    /**
     * Reads the three Vorbis headers; fails (and closes the input) when they are not there.
     */
    public StageBoxOggAudioStream(InputStream input, int startTicks) throws IOException {
        this.input = input;
        try {
            this.syncState.init();
            this.info.init();
            this.comment.init();
            for (int header = 0; header < 3; header++) {
                // synthesis_headerin takes one whole packet per header and rejects any packet that
                // is not a Vorbis header.
                if (!nextPacket() || this.info.synthesis_headerin(this.comment, this.packet) < 0) {
                    throw new IOException("Not an Ogg Vorbis stream");
                }
            }
            this.dspState.synthesis_init(this.info);
            this.block.init(this.dspState);
        } catch (IOException | RuntimeException exception) {
            input.close();
            // Runtime exceptions from jogg and jorbis are wrapped, so callers only ever see
            // IOException.
            throw exception instanceof IOException io ? io : new IOException(exception);
        }
        this.pcmIndex = new int[this.info.channels];
        // Signed 16-bit little-endian samples, matching the bytes convert writes.
        this.format = new AudioFormat(this.info.rate, 16, this.info.channels, true, false);
        // A tick is 1/20 s, so frames = ticks × rate / 20; at 44100 Hz, 40 ticks is 88200 frames.
        // The long cast keeps the product from overflowing an int, and negative starts count as 0.
        this.framesToSkip = (long) Math.max(0, startTicks) * this.info.rate / 20L;
    }

    @Override
    public AudioFormat getFormat() {
        return this.format;
    }

    /**
     * Up to size bytes of PCM; an empty buffer once the song is over.
     */
    @Override
    public ByteBuffer read(int size) throws IOException {
        // A negative size gives an empty buffer.
        ByteBuffer out = ByteBuffer.allocateDirect(Math.max(0, size));
        try {
            while (out.hasRemaining() && (this.pending.hasRemaining() || decodeMore())) {
                int count = Math.min(out.remaining(), this.pending.remaining());
                // The absolute bulk put moves neither buffer's position, so both are advanced by
                // count by hand.
                out.put(out.position(), this.pending, this.pending.position(), count);
                out.position(out.position() + count);
                this.pending.position(this.pending.position() + count);
            }
        } catch (IOException | RuntimeException exception) {
            // Any failure marks the stream as failed, which isRecoverable and hasFailed then
            // report.
            this.failed = true;
            throw exception instanceof IOException io ? io : new IOException(exception);
        }
        // flip sets the limit at the bytes written, so a read with nothing decoded returns an
        // empty buffer.
        return out.flip();
    }

    /**
     * True while audio remains and nothing failed.
     */
    public boolean isRecoverable() {
        return !this.failed && (!this.endOfData || this.pending.hasRemaining());
    }

    public boolean hasFailed() {
        return this.failed;
    }

    @Override
    public void close() throws IOException {
        // A second close does nothing.
        if (this.closed) {
            return;
        }
        this.closed = true;
        this.block.clear();
        this.dspState.clear();
        this.streamState.clear();
        this.info.clear();
        this.syncState.clear();
        this.input.close();
    }

    /**
     * Fills pending with the next decoded samples; false at the end of the data.
     */
    private boolean decodeMore() throws IOException {
        while (!this.endOfData) {
            // Samples already decoded into the DSP state are drained before another packet is
            // requested.
            int samples = this.dspState.synthesis_pcmout(this.pcmHolder, this.pcmIndex);
            if (samples > 0) {
                convert(samples);
                // Marks the samples as consumed, so the next pcmout returns only new ones.
                this.dspState.synthesis_read(samples);
                // Every frame of this batch may have been skipped, leaving pending empty; in that
                // case decoding goes on.
                if (this.pending.hasRemaining()) {
                    return true;
                }
            } else if (!nextPacket()) {
                this.endOfData = true;
            } else if (this.block.synthesis(this.packet) == 0) {
                this.dspState.synthesis_blockin(this.block);
            }
        }
        return false;
    }

    private void convert(int samples) {
        // At most this batch's frames are skipped; with 3000 frames left to skip and 1024 samples,
        // all 1024 are dropped and 1976 remain.
        int skipped = (int) Math.min(this.framesToSkip, samples);
        this.framesToSkip -= skipped;
        int channels = this.info.channels;
        byte[] bytes = new byte[(samples - skipped) * channels * 2];
        int offset = 0;
        for (int frame = skipped; frame < samples; frame++) {
            for (int channel = 0; channel < channels; channel++) {
                // Each float is scaled by 32767, clamped to the 16-bit range and written low byte
                // first, with channels interleaved frame by frame; 0.5 becomes 16383, written as
                // 0xFF then 0x3F.
                int value = (int) (this.pcmHolder[0][channel][this.pcmIndex[channel] + frame] * 32767.0F);
                value = Math.max(-32768, Math.min(32767, value));
                bytes[offset++] = (byte) value;
                bytes[offset++] = (byte) (value >> 8);
            }
        }
        // pending is replaced rather than appended to; decodeMore only runs once read has drained
        // it.
        this.pending = ByteBuffer.wrap(bytes);
    }

    private boolean nextPacket() throws IOException {
        while (true) {
            // -1 marks a gap in the data; the next call goes on after it.
            int result = this.streamStarted ? this.streamState.packetout(this.packet) : 0;
            if (result == 1) {
                return true;
            }
            // Before the stream has started, result is taken as 0 so that a page is read first; 0
            // means another page is needed, and running out of pages ends the packets.
            if (result == 0 && !nextPage()) {
                return false;
            }
        }
    }

    private boolean nextPage() throws IOException {
        while (true) {
            int result = this.syncState.pageout(this.page);
            if (result == 1) {
                // The first page found sets the serial number of the logical stream that all later
                // pages go into.
                if (!this.streamStarted) {
                    this.streamState.init(this.page.serialno());
                    this.streamStarted = true;
                }
                this.streamState.pagein(this.page);
                return true;
            }
            if (result == 0) {
                // No complete page is buffered, so up to READ_CHUNK more bytes are read into the
                // sync buffer; a pageout result of -1 just loops and tries again.
                int index = this.syncState.buffer(READ_CHUNK);
                int bytes = this.input.read(this.syncState.data, index, READ_CHUNK);
                // End of input, or a read returning zero bytes, ends the data.
                if (bytes <= 0) {
                    return false;
                }
                this.syncState.wrote(bytes);
            }
        }
    }
}
