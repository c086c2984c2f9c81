/*
 * Replies through AppBridge.replyOnce with the clicked button constant widened to long, so
 * the positive button sends -1 and a list item sends its position.
 */
package app.bridge;

import android.content.DialogInterface;

import kotlin.jvm.internal.Ref;

public final class ButtonClickHandler implements DialogInterface.OnClickListener {
    public final Ref.BooleanRef state;
    public final DialogRequest handler;

    public ButtonClickHandler(Ref.BooleanRef state, DialogRequest handler) {
        this.state = state;
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppBridge.replyOnce(state, handler, which);
    }
}
