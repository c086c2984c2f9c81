/*
 * Receives decoded barcodes for the scanner and acts only on the first non-null text. It flags the
 * activity, gives haptic feedback, stops and redraws the overlay, and posts the hand-off of the
 * text 180 ms later.
 */
package scan;

import android.os.Build;
import android.view.View;

import androidx.activity.DeferredPairAction;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import com.github.valdeno.moho.internal.droidscan.ScanActivity;
import com.journeyapps.barcodescanner.BarcodeView;

public final class BarcodeResultListener implements BarcodeCallback {
    public final ScanActivity activity;
    public final BarcodeView barcodeView;
    public final OverlayView overlay;

    public BarcodeResultListener(ScanActivity activity, BarcodeView barcodeView, OverlayView overlay) {
      this.activity = activity;
      this.barcodeView = barcodeView;
      this.overlay = overlay;
    }

    @Override
    public final void barcodeResult(BarcodeResult result) {
      String text = result.getText();
      // Only the first decoded result is handled.
      if (text != null && !this.activity.resumed) {
        // resumed is the guard: it is set before the feedback and overlay work, so any later
        // callback skips this block.
        this.activity.resumed = true;
        // API 30 and later use a different feedback constant; flag 2 is passed on both paths.
        int haptic = (Build.VERSION.SDK_INT >= 30) ? 16 : 1;
        View view = this.barcodeView;
        view.performHapticFeedback(haptic,2);
        OverlayView overlay = this.overlay;
        overlay.resultFound = true;
        overlay.scanAnimator.cancel();
        overlay.invalidate();
        // The posted task runs on the view's thread after 180 ms, with the activity and the
        // decoded text.
        view.postDelayed(new DeferredPairAction(this.activity, text, 2), 180L);
      }
    }
 }
