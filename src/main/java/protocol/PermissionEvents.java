/*
 * Asks the native side whether a page may use a device: tag 29, the web view's id, the kinds
 * asked for ("geolocation", "camera", "microphone") and the page's origin. The reply's first
 * boolean says whether it may.
 */
package protocol;

import app.bridge.MessageBuffer;

import java.util.List;

public final class PermissionEvents {
    private PermissionEvents() {
    }

    public static byte[] encode(long anchorId, List<String> kinds, String origin) {
        MessageBuffer m = new MessageBuffer();
        m.writeLong(29);
        m.writeLong(anchorId);
        m.writeList(kinds);
        m.writeString(origin);
        return m.toBytes();
    }
}
