/*
 * The codec of the messages between the app and the native side (events, requests and replies).
 * Its primitives are MessageWriter's and ByteReader's: a long is 8 bytes little-endian, a boolean
 * one byte, a string its UTF-8 byte count as a long then the bytes. A double travels as the long
 * of its raw bits, a byte block as its length then the bytes, and a string list as its count then
 * the strings. Unlike MessageWriter, it keeps no header: the first write is at offset 0, and the
 * first long of an event is its tag.
 */
package app.bridge;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class MessageBuffer {
    public byte[] data;
    /** The read offset on a received buffer, and the written length on a new one. */
    public int pos;

    public MessageBuffer() {
        this.data = new byte[64];
    }

    public MessageBuffer(byte[] data) {
        this.data = data;
    }

    public int getPosition() {
        return pos;
    }

    public void setPosition(int position) {
        pos = position;
    }

    private void ensure(int n) {
        if (pos + n > data.length) {
            data = Arrays.copyOf(data, Math.max(data.length * 2, pos + n));
        }
    }

    private int take(int n) {
        if (n < 0 || data.length - pos < n) {
            throw new IllegalArgumentException("native: a short message");
        }
        int start = pos;
        pos += n;
        return start;
    }

    public void writeLong(long v) {
        ensure(8);
        for (int i = 0; i < 8; i++) {
            data[pos + i] = (byte) (v >>> i * 8);
        }
        pos += 8;
    }

    public void writeTag(long v) { writeLong(v); }

    public void writeType(long v) { writeLong(v); }

    public void writeKind(long v) { writeLong(v); }

    public void writeCode(long v) { writeLong(v); }

    public void writeOp(long v) { writeLong(v); }

    public void writeOpcode(long v) { writeLong(v); }

    public void writeBoolean(boolean v) {
        ensure(1);
        data[pos++] = (byte) (v ? 1 : 0);
    }

    public void writeBool(boolean v) { writeBoolean(v); }

    public void writeDouble(double v) {
        writeLong(Double.doubleToRawLongBits(v));
    }

    public void writeBytes(byte[] v) {
        writeLong(v.length);
        ensure(v.length);
        System.arraycopy(v, 0, data, pos, v.length);
        pos += v.length;
    }

    public void writeString(String v) {
        writeBytes(v.getBytes(StandardCharsets.UTF_8));
    }

    public void writeList(List<String> v) {
        writeLong(v.size());
        for (String s : v) {
            writeString(s);
        }
    }

    public long readLong() {
        int start = take(8);
        long v = 0;
        for (int i = 7; i >= 0; i--) {
            v = v << 8 | (data[start + i] & 0xFFL);
        }
        return v;
    }

    public long readCount() { return readLong(); }

    public boolean readBoolean() {
        return data[take(1)] != 0;
    }

    public boolean readBool() { return readBoolean(); }

    public boolean isOk() { return readBoolean(); }

    public double readDouble() {
        return Double.longBitsToDouble(readLong());
    }

    public byte[] readBytes() {
        long n = readLong();
        if (n < 0 || n > data.length - pos) {
            throw new IllegalArgumentException("native: a short message");
        }
        int start = take((int) n);
        return Arrays.copyOfRange(data, start, start + (int) n);
    }

    public String readString() {
        return new String(readBytes(), StandardCharsets.UTF_8);
    }

    public List<String> readList() {
        long n = readLong();
        ArrayList<String> out = new ArrayList<>();
        for (long i = 0; i < n; i++) {
            out.add(readString());
        }
        return out;
    }

    public List<String> readValue() { return readList(); }

    public byte[] toBytes() {
        return Arrays.copyOf(data, pos);
    }

    public byte[] toByteArray() { return toBytes(); }

    public byte[] build() { return toBytes(); }
}
