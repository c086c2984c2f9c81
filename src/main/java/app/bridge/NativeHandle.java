/*
 * Holds a native handle as a long, either passed in directly or read from a message.
 */
package app.bridge;

import com.github.valdeno.moho.internal.droidvpn.MygoModule;
import dev.mygo.Native;

public final class NativeHandle {
    public final long handle;
    /** The module that reads the native side's answers to call; null for handles read from messages. */
    public MygoModule module;

    public NativeHandle(MygoModule module, long handle) {
        this.handle = handle;
        this.module = module;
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

    /** Calls the native callback behind this handle with one string (op 2); an error answer is thrown. */
    public void call(String message) {
        MessageWriter w = new MessageWriter();
        w.writeString(message);
        byte[] payload = java.util.Arrays.copyOfRange(w.buffer, 8, w.position);
        Native.INSTANCE.answerOf$mygo_release(module, Native.send(2L, handle, 0L, payload), r -> kotlin.Unit.INSTANCE);
    }
}
