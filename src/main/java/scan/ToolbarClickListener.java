/*
 * Click handler for the scanner toolbar. Action 0 ends the scan with an empty-string result; every
 * other action ends it with a FROM_PICTURE error.
 */
package scan;

import android.view.View;

import com.github.valdeno.moho.internal.droidscan.ScanActivity;

public final class ToolbarClickListener implements View.OnClickListener {
    public final int action;
    public final ScanActivity activity;

    public ToolbarClickListener(ScanActivity activity, int action) {
      this.action = action;
      this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
      ScanActivity scannerScanActivity = this.activity;
      switch (this.action) {
        case 0: {
          scannerScanActivity.finishWithResult("",null,true);
          break;
        }
        default: {
          // Any non-zero action lands here, not only one specific value.
          scannerScanActivity.finishWithResult(null,new ScanException(ScanTarget.FROM_PICTURE),true);
          break;
        }
      }
    }
  }
