/*
 * Edge to edge, the sheet follows the window's insets: each new set replaces the sheet's
 * WindowDecor callback with one for these insets.
 */
package p1;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import app.bridge.OverlayDialog;
import s1.WindowDecor;

public final class InsetsListener implements OnApplyWindowInsetsListener {
    public final int kind;
    public final OverlayDialog dialog;

    public InsetsListener(int kind, OverlayDialog dialog) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        if (dialog.edgeToEdgeHelper != null) {
            dialog.getBehavior().removeBottomSheetCallback(dialog.edgeToEdgeHelper);
        }
        dialog.edgeToEdgeHelper = new WindowDecor(dialog.sheetView, insets);
        dialog.edgeToEdgeHelper.setWindow(dialog.getWindow());
        dialog.getBehavior().addBottomSheetCallback(dialog.edgeToEdgeHelper);
        return insets;
    }
}
