/*
 * When the dialog is shown, picks an entry from the popup's indices by its current index and
 * passes it to the behavior, then posts a follow-up task on the container. An out-of-range index
 * falls back to 3: with indices {4, 6}, index 1 gives 6, and index 2 or -1 gives 3.
 */
package app.bridge;

import android.content.DialogInterface;
import android.widget.LinearLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class SheetShowListener implements DialogInterface.OnShowListener {
    public final BottomSheetBehavior behavior;
    public final SheetState dialog;
    public final LinearLayout container;

    public SheetShowListener(BottomSheetBehavior behavior, SheetState dialog, LinearLayout container) {
        this.behavior = behavior;
        this.dialog = dialog;
        this.container = container;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        SheetState dialogState = this.dialog;
        int[] states = dialogState.indices;
        int index = dialogState.index;
        int targetState = (index < 0 || index >= states.length) ? 3 : states[index];
        behavior.setState(targetState);
        // Posting defers the task to a later turn of the container's message queue, after onShow
        // has returned.
        androidx.activity.DeferredAction task = new androidx.activity.DeferredAction(15, dialogState);
        container.post(task);
    }
}
