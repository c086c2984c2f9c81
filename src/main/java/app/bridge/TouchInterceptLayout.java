/*
 * The frame a BrowserView is placed in. A web view that is laid over a native-drawn text view and
 * does not take input passes every touch on to that view.
 */
package app.bridge;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public final class TouchInterceptLayout extends FrameLayout {
    public final BrowserView browser;

    public TouchInterceptLayout(Context context, BrowserView browser) {
        super(context);
        this.browser = browser;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return browser.owner != null && !browser.interactive;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (browser.owner == null || browser.interactive) {
            return super.onTouchEvent(ev);
        }
        browser.owner.forwardTouchEvent(ev, this);
        return true;
    }
}
