/*
 * Reads a message byte array from front to back. Every read goes through advance, which checks the
 * remaining length and moves position. Strings are an eight-byte length followed by that many
 * bytes, decoded with Charsets.UTF_8. A message that is too short raises
 * MalformedMessageException.
 */
package app.bridge;

import kotlin.text.Charsets;

public final class ByteReader {
    public final byte[] bytes;
    public int position;

    public ByteReader(final byte[] bytes) {
        this.bytes = bytes;
        this.position = 0;
    }

    /** Reads eight bytes as a little-endian long. */
    public final long readLong() throws MalformedMessageException {
        final int start = this.advance(8);
        long result = 0L;

        // Bytes are combined from last to first, so bytes[start] ends up as the lowest byte: 01
        // followed by seven zero bytes reads as 1. Masking with 0xFF stops a negative byte from
        // setting the high bits.
        for (int i = 7; -1 < i; i--) {
            result = result << 8 | (long) this.bytes[start + i] & 0xFFL;
        }

        return result;
    }

    public final String readString() throws MalformedMessageException {
        int length = this.readLength();
        int start = this.advance(length);

        return new String(this.bytes, start, length, Charsets.UTF_8);
    }

    public final int advance(final int count) throws MalformedMessageException {
        // When this check fails, position is left unchanged.
        if (count < 0 || this.bytes.length - this.position < count) {
            throw new MalformedMessageException("native: a short message");
        }

        final int start = this.position;

        this.position = start + count;

        return start;
    }

    public final int readLength() throws MalformedMessageException {
        final long length = this.readLong();

        // The length is checked as a long against the remaining bytes before the int cast, so a
        // negative or oversized value is rejected instead of being truncated.
        if (length >= 0L && (long) this.bytes.length - (long) this.position >= length) {
            return (int) length;
        }

        throw new MalformedMessageException("native: a short message");
    }
}
