/*
 * Closes the popup's sheet when its dialog is dismissed, unless the popup state is expanded or
 * locked, in which case dismissal does nothing here.
 */
package app.bridge;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final SheetState dialog;

    public DialogDismissListener(SheetState dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        SheetState state = this.dialog;
        if (!state.expanded && !state.locked) {
            PageNavigator.closeSheet(state, true);
        }
    }
}
