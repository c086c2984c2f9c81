/*
 * Passes each VPN event string from EventBuffer on to the native callback that VPN_OnEvent was
 * given.
 */
package vpn;

import app.bridge.NativeHandle;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class EventForwarder implements Function1 {
    public final int kind;
    public final NativeHandle callback;

    public EventForwarder(int kind, NativeHandle callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public Object invoke(Object event) {
        callback.call((String) event);
        return Unit.INSTANCE;
    }
}
