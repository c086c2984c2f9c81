/*
 * Replies through AppBridge.replyOnce with the clicked button constant widened to long, so
 * the positive button sends -1 and a list item sends its position.
 */
package app.bridge;

import android.content.DialogInterface;

public final class ButtonClickHandler implements DialogInterface.OnClickListener {
    public final a4.i_2 state;
    public final ConfirmCallback handler;

    public ButtonClickHandler(a4.i_2 state, ConfirmCallback handler) {
        this.state = state;
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppBridge.replyOnce(state, handler, which);
    }
}
