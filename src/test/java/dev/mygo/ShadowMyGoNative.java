/*
 * Stands in for MyGoNative in tests. Every event the app sends is kept as raw bytes, and its
 * leading long tag selects a reply function a test put in replies, whose bytes become the return
 * value. Tests read the recorded events back by tag, and reset clears the shared static state
 * between tests.
 */
package dev.mygo;

import android.view.Surface;
import app.bridge.MessageBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Records the events the app gives the native side and answers them as a test sets. */
@Implements(MyGoNative.class)
public class ShadowMyGoNative {
    public static final List<byte[]> events = new ArrayList<>();
    public static final Map<Long, Function<MessageBuffer, byte[]>> replies = new HashMap<>();
    public static int starts;

    @Implementation
    protected static byte[] event(byte[] bytes, boolean onMain) {
        // withTag and tags lock the same list while iterating it.
        synchronized (events) {
            events.add(bytes);
        }
        MessageBuffer m = new MessageBuffer(bytes);
        // The tag is read first, so the reply function gets the buffer already past it; with no
        // reply for the tag the app gets null.
        Function<MessageBuffer, byte[]> reply = replies.get(m.readLong());
        return reply == null ? null : reply.apply(m);
    }

    @Implementation
    protected static void start(android.content.Context context) {
        starts++;
    }

    @Implementation
    protected static long nativeWindow(Surface surface) {
        return 77L;
    }

    /**
     * Must run before each test, since these statics outlive a test.
     */
    public static void reset() {
        events.clear();
        replies.clear();
        starts = 0;
    }

    /** The events with this tag, each read past its tag. */
    public static List<MessageBuffer> withTag(long tag) {
        List<MessageBuffer> out = new ArrayList<>();
        synchronized (events) {
            for (byte[] e : events) {
                MessageBuffer m = new MessageBuffer(e);
                if (m.readLong() == tag) out.add(m);
            }
        }
        return out;
    }

    /** The tags of the events, in order. */
    public static List<Long> tags() {
        List<Long> out = new ArrayList<>();
        synchronized (events) {
            for (byte[] e : events) out.add(new MessageBuffer(e).readLong());
        }
        return out;
    }
}
