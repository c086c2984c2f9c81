/*
 * Popup dismiss listener that removes the temporary anchor view from the root layout and reports
 * the selection to the native side on the current looper.
 */
package app.bridge;

import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;

import app.nearby.NativeBridge;


import kotlin.jvm.internal.Ref;

public final class PopupDismissHandler implements PopupMenu.OnDismissListener {
    public final View anchor;
    public final LayoutRecord overlay;
    public final Ref.LongRef callback;

    public PopupDismissHandler(final View anchor, final LayoutRecord overlay, final Ref.LongRef callback) {
        this.anchor = anchor;
        this.overlay = overlay;
        this.callback = callback;
    }

    @Override
    public final void onDismiss(final PopupMenu menu) {
        AppBridge.getRootLayout().removeView(this.anchor);

        final long replyId = this.overlay.replyId;
        final long selected = this.callback.element;
        // The message is created with code 18 and the request's replyId, followed by the selected
        // item id. If no click stored an id, the holder's current value is sent as it is.
        final MessageBuffer msg = NativeBridge.newMessage(18L, replyId);

        msg.writeLong(selected);

        NativeBridge.send(Looper.myLooper(), msg.toBytes());
    }
}
