/*
 * Calls Surface.setFrameRate as API 31 and up have it: the rate with the default
 * compatibility, changed only where the change is seamless.
 */
package render;

import android.view.Surface;

public final class SurfaceFrameRate {
    public static void setFrameRate(Surface surface, float rate) {
        surface.setFrameRate(rate, Surface.FRAME_RATE_COMPATIBILITY_DEFAULT, Surface.CHANGE_FRAME_RATE_ONLY_IF_SEAMLESS);
    }
}
