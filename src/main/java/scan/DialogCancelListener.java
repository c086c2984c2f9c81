/*
 * Handles a cancelled dialog. Kind 0 expects a ScanActivity and ends the scan with a NO_CAMERA
 * error; any other kind expects a CaptureHelper and only finishes its activity.
 */
package scan;

import android.content.DialogInterface;

import com.github.valdeno.moho.internal.droidscan.ScanActivity;

import barcode.CaptureHelper;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final int kind;
    public final Object data;

    public DialogCancelListener(int kind, Object data) {
      this.kind = kind;
      this.data = data;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
      switch (this.kind) {
        case 0: {
          ScanActivity scannerScanActivity = (ScanActivity) this.data;
          scannerScanActivity.finishWithResult(null,new ScanException(ScanTarget.NO_CAMERA),true);
          break;
        }
        default: {
          ((CaptureHelper)this.data).activity.finish();
          break;
        }
      }
    }
  }
