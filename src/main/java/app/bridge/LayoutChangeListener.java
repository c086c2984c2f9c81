/*
 * Asks every registered HostView to push its state when the observed view changes size. Only width
 * and height are compared, so a 100x50 view that merely moves triggers nothing.
 */
package app.bridge;

import android.view.View;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int oldW = oldRight - oldLeft;
        int newW = right - left;
        int oldH = oldBottom - oldTop;
        int newH = bottom - top;
        if (newW != oldW || newH != oldH) {
            for (Object host : AppBridge.views.values()) {
                ((HostView) host).pushState();
            }
        }
    }
}
