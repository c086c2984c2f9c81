/*
 * The activity's back callback, enabled by AppBridge.updateBackState while the app has a back
 * step of its own: it pops the top page of a stack that holds more than one, asks a text field
 * that handles back, or steps the current web view back.
 */
package androidx.fragment.app;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;

import app.bridge.AppBridge;
import app.bridge.BrowserView;
import app.bridge.HostView;
import app.bridge.NativeTextInputView;
import app.bridge.PageHost;
import app.bridge.PageNavigator;
import app.bridge.TabBar;
import app.nearby.NativeBridge;

public final class PageBackCallback extends OnBackPressedCallback {
    public final Object owner;

    public PageBackCallback(int kind, Object owner) {
        super(false);
        this.owner = owner;
    }

    @Override
    public void handleOnBackPressed() {
        ViewGroup root = AppBridge.getRootLayout();
        for (int i = root.getChildCount() - 1; i >= 0; i--) {
            View child = root.getChildAt(i);
            PageHost stack = child instanceof PageHost ? (PageHost) child
                    : child instanceof TabBar && ((TabBar) child).getSelected() < ((TabBar) child).getStacks().size()
                    ? ((TabBar) child).getStacks().get(((TabBar) child).getSelected()) : null;
            if (stack != null) {
                if (stack.getPages().size() > 1) {
                    PageNavigator.popPage(stack.getPages().get(stack.getPages().size() - 1).owner, true);
                    return;
                }
                break;
            }
        }
        HostView current = AppBridge.getCurrentView();
        if (current instanceof NativeTextInputView && ((NativeTextInputView) current).handlesBack) {
            NativeBridge.send(Looper.myLooper(), NativeBridge.newMessage(23, current.anchorId).toBytes());
        } else if (current instanceof BrowserView && ((BrowserView) current).webView.canGoBack()) {
            ((BrowserView) current).webView.goBack();
        }
    }
}
