/*
 * The holder of the capture activity that the merged dialog listeners finish in their other
 * kinds; this app builds only kinds 0 and 1.
 */
package barcode;

import android.app.Activity;

public final class CaptureHelper {
    public Activity activity;
}
