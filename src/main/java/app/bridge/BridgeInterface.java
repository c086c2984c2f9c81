/*
 * Holds the methods exposed to page JavaScript for one WebHost, and WebView calls them on a
 * background thread, not the main thread. Each method either forwards a packet to native code or
 * stores a request body for later lookup by its string id.
 */
package app.bridge;

import android.os.Looper;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import app.nearby.NativeBridge;
import settings.AppSettings;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class BridgeInterface {
    public final BrowserView host;

    public BridgeInterface(BrowserView host) {
        this.host = host;
    }

    @JavascriptInterface
    public final void asyncResult(long requestId, String value, String error) {
        // An error that starts with "SyntaxError" gets an "Uncaught " prefix, so "SyntaxError: x"
        // becomes "Uncaught SyntaxError: x"; other errors pass unchanged.
        String script = error;
        if (error.startsWith("SyntaxError")) {
            script = "Uncaught ".concat(error);
        }
        byte[] packet = AppSettings.buildResult(requestId, value, script);
        NativeBridge.deliver(Looper.myLooper(), packet);
    }

    @JavascriptInterface
    public final void postMessage(String text) {
        long pageId = host.anchorId;
        MessageBuffer buffer = new MessageBuffer();
        // Message type 24 carries the host's pageId followed by the posted text.
        buffer.writeType(24L);
        buffer.writeLong(pageId);
        buffer.writeString(text);
        byte[] packet = buffer.toBytes();
        NativeBridge.deliver(Looper.myLooper(), packet);
    }

    @JavascriptInterface
    public final void putBody(String id, String base64) {
        AtomicLong counter = RequestRegistry.nextId;
        ConcurrentHashMap bodies = RequestRegistry.bodies;
        // Once more than 64 bodies are held, the whole map is emptied before the new body is
        // stored, including bodies not yet taken.
        if (bodies.size() > 64) {
            bodies.clear();
        }
        // Flag 2 is Base64.NO_WRAP, and id is the value the page sends in its X-MyGo-Body header.
        bodies.put(id, Base64.decode(base64, Base64.NO_WRAP));
    }
}
