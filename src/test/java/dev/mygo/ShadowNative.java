package dev.mygo;

import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Records what the app sends to the native side, as the Go side would receive it. */
@Implements(Native.class)
public class ShadowNative {
    public static final List<Object[]> sent = new ArrayList<>();

    @Implementation
    protected static byte[] send(long op, long handle, long arg, byte[] payload) {
        synchronized (sent) {
            sent.add(new Object[]{op, handle, arg, payload});
        }
        return op == 1 || op == 5 ? null : new byte[8];
    }

    public static List<Object[]> sentWith(long op) {
        List<Object[]> out = new ArrayList<>();
        synchronized (sent) {
            for (Object[] s : sent) if ((long) s[0] == op) out.add(s);
        }
        return out;
    }
}
