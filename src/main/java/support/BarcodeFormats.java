/*
 * The release build's merged helper class; the app calls its error log.
 */
package support;

import android.util.Log;

public final class BarcodeFormats {
    public static void logError(Throwable error) {
        Log.w("mygo", error);
    }

    /** The theme colour that attr names, as MaterialColors resolves it for the view. */
    public static int resolveColor(android.view.View view, int attr) {
        return com.google.android.material.color.MaterialColors.getColor(view, attr);
    }

    /** overlay at alpha over background, as MaterialColors layers them. */
    public static int layerColor(int background, int overlay, float alpha) {
        return com.google.android.material.color.MaterialColors.layer(background, overlay, alpha);
    }
}
