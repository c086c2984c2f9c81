/*
 * The release build's merged helper class; the app calls its error log.
 */
package support;

import android.util.Log;

public final class BarcodeFormats {
    public static void logError(Throwable error) {
        Log.w("mygo", error);
    }
}
