/*
 * When the dialog is cancelled, for instance by the back button or an outside touch, replies
 * through AppBridge.replyOnce with the callback's own code instead of a button index.
 */
package app.bridge;

import android.content.DialogInterface;

import kotlin.jvm.internal.Ref;

public final class CancelHandler implements DialogInterface.OnCancelListener {
    public final DialogRequest callback;
    public final Ref.BooleanRef state;

    public CancelHandler(Ref.BooleanRef state, DialogRequest callback) {
        this.callback = callback;
        this.state = state;
    }

    @Override
    public final void onCancel(DialogInterface unusedDialog) {
        Ref.BooleanRef dialogState = state;
        DialogRequest confirmCallback = callback;
        long code = callback.cancelIndex;
        AppBridge.replyOnce(dialogState, confirmCallback, code);
    }
}
