/*
 * Repositions the hint text and the bottom button row each time window insets are applied, adding
 * the system bar sizes to fixed dp margins.
 */
package scan;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.valdeno.moho.internal.droidscan.ScanActivity;

public final class InsetsListener implements View.OnApplyWindowInsetsListener {
    public final FrameLayout.LayoutParams titleParams;
    public final ScanActivity activity;
    public final TextView hintView;
    public final FrameLayout.LayoutParams buttonParams;
    public final LinearLayout buttonRow;

    public InsetsListener(FrameLayout.LayoutParams titleParams, ScanActivity scannerScanActivity, TextView hintView, FrameLayout.LayoutParams buttonParams, LinearLayout buttonRow) {
      this.titleParams = titleParams;
      this.activity = scannerScanActivity;
      this.hintView = hintView;
      this.buttonParams = buttonParams;
      this.buttonRow = buttonRow;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View v, WindowInsets ins) {
      int sysTop = ins.getSystemWindowInsetTop();
      int sysBottom = ins.getSystemWindowInsetBottom();
      ScanActivity scannerScanActivity = this.activity;
      // Each margin is a fixed dp value plus the inset on that side. If dpToPx(8) gives 16 px and
      // the top inset is 63 px, the hint sits 79 px from the top, 12 dp from the left.
      int hintLeft = scannerScanActivity.dpToPx(12.0f);
      int hintTop = scannerScanActivity.dpToPx(8.0f) + sysTop;
      ViewGroup.MarginLayoutParams hintParams = this.titleParams;
      hintParams.setMargins(hintLeft, hintTop, 0, 0);
      // Setting the params again makes the changed margins take effect in the next layout.
      this.hintView.setLayoutParams(hintParams);
      int left = scannerScanActivity.dpToPx(24.0f);
      int right = scannerScanActivity.dpToPx(24.0f);
      // The row gets 24 dp side margins and, below it, 28 dp plus the bottom inset.
      int bot = scannerScanActivity.dpToPx(28.0f) + sysBottom;
      ViewGroup.MarginLayoutParams rowParams = this.buttonParams;
      rowParams.setMargins(left, 0, right, bot);
      this.buttonRow.setLayoutParams(rowParams);
      // The insets are returned unchanged, so this listener does not consume them.
      return ins;

    }
  }
