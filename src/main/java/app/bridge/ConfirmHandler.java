/*
 * Answers a dialog click with the fixed index given at construction, not with the pressed button.
 * That index is widened to long and passed with state and callback to AppBridge.replyOnce.
 */
package app.bridge;

import android.content.DialogInterface;

public final class ConfirmHandler implements z3.p_2 {
    public final int index;
    public final a4.i_2 state;
    public final ConfirmCallback callback;

    public ConfirmHandler(int index, a4.i_2 state, ConfirmCallback callback) {
        this.index = index;
        this.state = state;
        this.callback = callback;
    }

    @Override
    public final Object c(Object p1, Object p2) {
        DialogInterface unusedDialog = (DialogInterface) p1;
        ((Integer) p2).intValue();
        long reply = index;
        AppBridge.replyOnce(state, callback, reply);
        return p3.g.c;
    }
}
