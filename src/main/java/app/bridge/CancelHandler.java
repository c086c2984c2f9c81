/*
 * When the dialog is cancelled, for instance by the back button or an outside touch, replies
 * through AppBridge.replyOnce with the callback's own code instead of a button index.
 */
package app.bridge;

import android.content.DialogInterface;

public final class CancelHandler implements DialogInterface.OnCancelListener {
    public final ConfirmCallback callback;
    public final a4.i_2 state;

    public CancelHandler(a4.i_2 state, ConfirmCallback callback) {
        this.callback = callback;
        this.state = state;
    }

    @Override
    public final void onCancel(DialogInterface unusedDialog) {
        a4.i_2 dialogState = state;
        ConfirmCallback confirmCallback = callback;
        long code = callback.code;
        AppBridge.replyOnce(dialogState, confirmCallback, code);
    }
}
