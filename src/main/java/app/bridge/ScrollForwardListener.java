/*
 * Forwards mouse-wheel scrolls from the listened view to the overlay's web view. Only events from
 * pointer-class sources with ACTION_SCROLL qualify. Any other event, a missing overlay, or
 * an event the web view does not handle returns false, so normal handling continues.
 */
package app.bridge;

import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import java.util.Objects;

public final class ScrollForwardListener implements View.OnGenericMotionListener {
    public final BrowserView host;

    public ScrollForwardListener(BrowserView host) {
        this.host = host;
    }

    @Override
    public final boolean onGenericMotion(View view, MotionEvent event) {
        if (!event.isFromSource(InputDevice.SOURCE_CLASS_POINTER) || event.getActionMasked() != MotionEvent.ACTION_SCROLL) return false;
        NativeTextInputView overlay = host.owner;
        if (overlay != null) {
            Objects.requireNonNull(view);
            int[] viewPos = new int[2];
            int[] webViewPos = new int[2];
            view.getLocationInWindow(viewPos);
            InnerWebView webView = overlay.textView;
            webView.getLocationInWindow(webViewPos);
            MotionEvent forwarded = MotionEvent.obtain(event);
            // The copy is shifted by the view's window position minus the web view's: a view at
            // (0, 100) and a web view at (0, 40) shift it by (0, 60), which puts it in web view
            // coordinates.
            forwarded.offsetLocation(viewPos[0] - webViewPos[0], viewPos[1] - webViewPos[1]);
            boolean handled = webView.onGenericMotionEvent(forwarded);
            // Only the obtained copy is recycled; the original event still belongs to the caller.
            forwarded.recycle();
            if (handled) return true;
        }
        return false;
    }
}
