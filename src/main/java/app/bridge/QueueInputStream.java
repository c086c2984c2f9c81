/*
 * Turns byte-array chunks that a producer puts on a blocking queue into an InputStream. Reads
 * drain the current chunk and block on the queue for the next one, and an empty chunk ends the
 * stream for good. The volatile available counter is consulted only by skip.
 */
package app.bridge;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.LinkedBlockingQueue;

public final class QueueInputStream extends InputStream {
    public volatile long available;
    public byte[] buffer = new byte[0];
    public int readPos;
    public boolean closed;
    public final LinkedBlockingQueue chunks = new LinkedBlockingQueue();

    // Blocks until unread bytes are buffered; an empty chunk marks the end of the stream.
    public final boolean fillBuffer() {
        try {
            // The loop only exits with unread bytes in buffer, and once closed is set later calls
            // return false at once instead of blocking.
            while (readPos >= buffer.length) {
                if (closed) {
                    return false;
                }
                // take blocks until a chunk arrives; an interruption is rethrown unchecked through
                // sneakyThrow.
                Object chunk = chunks.take();
                buffer = (byte[]) chunk;
                readPos = 0;
                if (buffer.length == 0) {
                    closed = true;
                    return false;
                }
            }
            return true;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final int read() {
        // Masking with 255 maps the signed byte to 0..255, so only the end of the stream yields
        // -1.
        return fillBuffer() ? buffer[readPos++] & 255 : -1;
    }

    @Override
    public final long skip(long count) throws IOException {
        if (count <= 0) {
            return 0L;
        }
        // With a positive counter, skip reads and discards up to min(count, available) bytes and
        // lowers the counter by the number skipped: available 10 and count 4 skip 4 and leave 6.
        // Otherwise InputStream.skip reads and discards bytes.
        long toSkip = available;
        if (available > 0) {
            toSkip = super.skip(Math.min(count, toSkip));
            available -= toSkip;
            return toSkip;
        }
        return super.skip(count);
    }

    @Override
    public final int read(byte[] b, int off, int len) {
        if (len == 0) {
            return 0;
        }
        if (!fillBuffer()) {
            return -1;
        }
        // One call returns at most the rest of the current chunk; with a 10-byte chunk, readPos 4
        // and len 100, it copies 6 bytes.
        int readMax = Math.min(len, buffer.length - readPos);
        System.arraycopy(buffer, readPos, b, off, readMax);
        readPos += readMax;
        return readMax;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
