/*
 * Follows a sheet's BottomSheetBehavior. Kind 0 (a SheetState): a state that stands for one of
 * the sheet's detents becomes the sheet's index, and each move or state change refreshes its
 * pages. Kind 1 (an OverlayDialog): a hidden sheet cancels its dialog.
 */
package app.bridge;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.Map;

public class SheetCallback extends BottomSheetBehavior.BottomSheetCallback {
    public final int kind;
    public final Object owner;

    public SheetCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onStateChanged(@NonNull View sheet, int state) {
        if (kind == 1) {
            if (state == BottomSheetBehavior.STATE_HIDDEN) {
                ((OverlayDialog) owner).cancel();
            }
            return;
        }
        SheetState popup = (SheetState) owner;
        Object detent = ((Map) popup.data).get(state);
        if (detent != null) {
            popup.index = ((Number) detent).intValue();
        }
        new androidx.activity.DeferredAction(15, popup).run();
    }

    @Override
    public void onSlide(@NonNull View sheet, float offset) {
        if (kind == 0) {
            new androidx.activity.DeferredAction(15, owner).run();
        }
    }
}
