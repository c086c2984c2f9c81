/*
 * Toggles the camera torch from a button. The on/off state lives in the activity's resultSent
 * flag, and the button text and colours are updated to match.
 */
package scan;

import android.view.View;
import android.widget.TextView;

import com.github.valdeno.moho.internal.droidscan.ScanActivity;
import com.journeyapps.barcodescanner.BarcodeView;

public final class TorchToggleListener implements View.OnClickListener {
    public final ScanActivity activity;
    public final BarcodeView barcodeView;
    public final TextView torchLabel;
    public final ScanLabels labels;
    public final int accentColor;
    public final int onAccentColor;

    public TorchToggleListener(ScanActivity activity, BarcodeView barcodeView, TextView torchLabel, ScanLabels labels, int accentColor, int onAccentColor) {
      this.activity = activity;
      this.barcodeView = barcodeView;
      this.torchLabel = torchLabel;
      this.labels = labels;
      this.accentColor = accentColor;
      this.onAccentColor = onAccentColor;
    }

    @Override
    public final void onClick(View v) {
      ScanActivity scannerScanActivity = this.activity;
      // resultSent is flipped here and holds the torch state from now on. It is read back after
      // the toggle, so the torch, label and style all follow the new value.
      boolean treatCameraIfWebカメラ = !scannerScanActivity.resultSent;
      scannerScanActivity.resultSent = treatCameraIfWebカメラ;
      this.barcodeView.setTorch(treatCameraIfWebカメラ);
      // While the torch is on, the label shows the torchOff text, which names the action the next
      // tap performs.
      this.torchLabel.setText(scannerScanActivity.resultSent ? this.labels.torchOff : this.labels.torchOn);
      scannerScanActivity.styleButton(this.torchLabel, scannerScanActivity.resultSent, this.accentColor, this.onAccentColor);
    }
  }
