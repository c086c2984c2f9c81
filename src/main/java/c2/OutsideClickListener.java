/*
 * A tap outside the sheet cancels a cancelable, showing dialog that closes on outside touches.
 */
package c2;

import android.view.View;

import app.bridge.OverlayDialog;

public final class OutsideClickListener implements View.OnClickListener {
    public final int kind;
    public final OverlayDialog dialog;

    public OutsideClickListener(int kind, OverlayDialog dialog) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (dialog.cancelable && dialog.isShowing() && dialog.touchOutsideCancel) {
            dialog.cancel();
        }
    }
}
