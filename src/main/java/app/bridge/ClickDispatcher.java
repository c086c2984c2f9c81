/*
 * Adapts a dialog click to ConfirmHandler.invoke by passing on the dialog and button index; the
 * reply itself comes from the handler's fixed index.
 */
package app.bridge;

import android.content.DialogInterface;

public final class ClickDispatcher implements DialogInterface.OnClickListener {
    public final ConfirmHandler handler;

    public ClickDispatcher(ConfirmHandler handler, int which) {
        this.which = which;
        this.handler = handler;
    }

    public final int which;

    @Override
    public final void onClick(DialogInterface dialog, int buttonIndex) {
        handler.invoke(dialog, buttonIndex);
    }
}
