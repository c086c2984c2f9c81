/*
 * Dialog button handler whose behaviour, and the type it expects in data, are chosen by kind.
 * Kinds 0 and 1 take a ScanActivity; any other kind takes a CaptureHelper.
 */
package scan;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.github.valdeno.moho.internal.droidscan.ScanActivity;

import barcode.CaptureHelper;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object data;

    public DialogClickListener(int kind, Object data) {
      this.kind = kind;
      this.data = data;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
      switch (this.kind) {
        case 0: {
          ScanActivity scannerScanActivity = (ScanActivity) this.data;
          // Opens this app's details page in system settings. A launch failure is swallowed, so
          // the scan still ends, with an empty string as its result.
          Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", scannerScanActivity.getPackageName(), null)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          try {scannerScanActivity.startActivity(settingsIntent);} catch (Exception ignored) {}
          scannerScanActivity.finishWithResult("",null,true);
          break;
        }
        case 1: {
          ScanActivity scannerScanActivity = (ScanActivity) this.data;
          // Ends the scan with a NO_CAMERA error instead of a result.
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
