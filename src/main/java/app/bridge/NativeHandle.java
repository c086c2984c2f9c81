/*
 * Holds a native handle as a long, either passed in directly or read from a message.
 */
package app.bridge;

import com.github.valdeno.moho.internal.droidvpn.MygoModule;
import dev.mygo.Native;

public final class NativeHandle {
    public final long handle;

    public NativeHandle(MygoModule module, long handle) {
        this.handle = handle;
        // A nonzero handle is registered with Native for release tied to this object; zero and
        // handles read from messages are not registered.
        if (handle != 0) {
            Native.INSTANCE.releaseWith$mygo_release(this, handle);
        }
    }

    public NativeHandle(MessageBuffer msgBuffer, int kind) {
        switch (kind) {
            case 2:
                this.handle = msgBuffer.readLong();
                return;
            default:
                this.handle = msgBuffer.readLong();
                return;
        }
    }
}
