/*
 * Builds a little-endian message in a growable byte array whose first eight bytes are held back
 * for a header. Writes start at position 8, and finishWithHeader fills the header and returns a
 * trimmed copy.
 */
package app.bridge;

import java.util.Arrays;

import kotlin.text.Charsets;

public final class MessageWriter {
    public byte[] buffer = new byte[64];
    public int position = 8;

    /** Writes the code into the first eight bytes and returns the written part of the buffer. */
    public final byte[] finishWithHeader(final long code) {
        for (int index = 0; index < 8; ++index) {
            // The code is stored least significant byte first, the same order writeLong and
            // ByteReader.readLong use: code 1 gives 01 followed by seven zero bytes.
            this.buffer[index] = (byte) (code >>> index * 8);
        }

        // The copy ends at position, so spare capacity beyond the written bytes is dropped.
        final byte[] copy = Arrays.copyOf(this.buffer, this.position);

        return copy;
    }

    public final void writeBoolean(final boolean value) {
        this.ensureCapacity(1);
        this.buffer[this.position++] = value ? (byte) 1 : 0;
    }

    public final void ensureCapacity(final int needed) {
        if (this.position + needed > this.buffer.length) {
            // Growth doubles the array, or jumps to the exact size needed when doubling is not
            // enough: a 64-byte buffer at position 60 that needs 100 more bytes grows to 160.
            final byte[] copy = Arrays.copyOf(this.buffer, Math.max(this.buffer.length * 2, this.position + needed));

            this.buffer = copy;
        }
    }

    public final void writeString(final String v) {
        final byte[] bytes = v.getBytes(Charsets.UTF_8);

        // The length prefix is the encoded byte count, not the character count, as a long, which
        // matches what ByteReader.readString expects.
        this.writeLong(bytes.length);
        this.ensureCapacity(bytes.length);
        System.arraycopy(bytes, 0, this.buffer, this.position, bytes.length);
        this.position += bytes.length;
    }

    public final void writeLong(final long v) {
        this.ensureCapacity(8);

        for (int i = 0; i < 8; ++i) {
            this.buffer[this.position + i] = (byte) (v >>> i * 8);
        }

        this.position += 8;
    }
}
