/*
 * Calls Surface.setFrameRate as API 30 has it: the rate with the default
 * compatibility.
 */
package compat;

import android.view.Surface;

public final class SurfaceCompat {
    public static void setFrameRate(Surface surface, float rate) {
        surface.setFrameRate(rate, Surface.FRAME_RATE_COMPATIBILITY_DEFAULT);
    }
}
