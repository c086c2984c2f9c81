/*
 * Answers a dialog click with the fixed index given at construction, not with the pressed button.
 * That index is widened to long and passed with state and callback to AppBridge.replyOnce.
 */
package app.bridge;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;

public final class ConfirmHandler implements Function2 {
    public final int index;
    public final Ref.BooleanRef state;
    public final DialogRequest callback;

    public ConfirmHandler(int index, Ref.BooleanRef state, DialogRequest callback) {
        this.index = index;
        this.state = state;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        DialogInterface unusedDialog = (DialogInterface) p1;
        ((Integer) p2).intValue();
        long reply = index;
        AppBridge.replyOnce(state, callback, reply);
        return Unit.INSTANCE;
    }
}
