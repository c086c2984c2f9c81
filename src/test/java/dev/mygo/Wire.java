package dev.mygo;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/** Builds call arguments and reads answers in the native side's wire format. */
public final class Wire {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private ByteBuffer in;

    public Wire l(long v) {
        out.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(v).array(), 0, 8);
        return this;
    }

    public Wire s(String v) {
        byte[] b = v.getBytes(StandardCharsets.UTF_8);
        l(b.length);
        out.write(b, 0, b.length);
        return this;
    }

    public byte[] bytes() {
        return out.toByteArray();
    }

    public static Wire read(byte[] answer) {
        Wire w = new Wire();
        w.in = ByteBuffer.wrap(answer).order(ByteOrder.LITTLE_ENDIAN);
        return w;
    }

    public long l() {
        return in.getLong();
    }

    public boolean b() {
        return in.get() != 0;
    }

    public String s() {
        byte[] b = new byte[(int) in.getLong()];
        in.get(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    /** The handle of a status-0 answer. */
    public long handle() {
        assertStatus0();
        return l();
    }

    private void assertStatus0() {
        if (l() != 0L) throw new AssertionError("status not 0");
    }

    public int left() {
        return in.remaining();
    }
}
