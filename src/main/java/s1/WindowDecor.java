/*
 * Edge to edge, keeps a sheet's content below the status bar: while the sheet reaches under the
 * bar, its top padding grows by the part it covers.
 */
package s1;

import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class WindowDecor extends BottomSheetBehavior.BottomSheetCallback {
    public final int insetTop;
    public final int paddingTop;
    public Window window;

    public WindowDecor(View sheet, WindowInsetsCompat insets) {
        this.insetTop = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
        this.paddingTop = sheet.getPaddingTop();
    }

    public void setWindow(Window window) {
        this.window = window;
    }

    @Override
    public void onStateChanged(@NonNull View sheet, int state) {
        setPadding(sheet);
    }

    @Override
    public void onSlide(@NonNull View sheet, float offset) {
        setPadding(sheet);
    }

    private void setPadding(View sheet) {
        int covered = sheet.getTop() < insetTop ? insetTop - sheet.getTop() : 0;
        sheet.setPadding(sheet.getPaddingLeft(), paddingTop + covered, sheet.getPaddingRight(), sheet.getPaddingBottom());
    }
}
