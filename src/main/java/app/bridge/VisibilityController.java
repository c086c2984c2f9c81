/*
 * Shows or hides a FrameLayout container. When its host is a BrowserView marked interactive, it
 * also resumes or pauses that view's WebView to match. Other hosts only get the visibility change.
 */
package app.bridge;

import android.graphics.Rect;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.ArrayList;

import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

public final class VisibilityController {
    public final HostView host;
    public final FrameLayout container;

    /**
     * Boxed so it starts null, which makes the first setVisible call apply whichever value it
     * passes.
     */
    public Boolean visible;
    public Rect bounds;
    public ArrayList<Rect> pendingState;

    public VisibilityController(HostView host, FrameLayout container) {
        this.host = host;
        this.container = container;
        this.bounds = new Rect();
        this.pendingState = new ArrayList<>();
    }

    public void setVisible(boolean visible) {
        // A call with the current value returns at once, so the container and WebView are not
        // touched again for an unchanged state.
        if (Intrinsics.areEqual(this.visible, visible)) {
            return;
        }
        this.visible = visible;
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
        HostView host = this.host;
        BrowserView browser = host instanceof BrowserView ? (BrowserView) host : null;
        if (browser == null) {
            return;
        }
        WebView webView = browser.webView;
        if (!browser.interactive) {
            return;
        }
        if (visible) {
            webView.onResume();
        } else {
            webView.onPause();
        }
    }
}
