/*
 * Before each draw, shifts the input's text view 100000 pixels along x while the container is not
 * shown, and back to 0 when it is; it returns true so drawing goes on.
 */
package app.bridge;

import android.view.View;
import android.view.ViewTreeObserver;

public final class VisibilityPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final NativeTextInputView host;

    public VisibilityPreDrawListener(NativeTextInputView host) {
        this.host = host;
    }

    @Override
    public boolean onPreDraw() {
        NativeTextInputView host = this.host;
        var outer = host.container;
        View view = host.textView;
        float x = outer.isShown() ? (float) 0 : 100000f;
        // Comparing first avoids setting an unchanged translation on every frame.
        if (view.getTranslationX() != x) {
            view.setTranslationX(x);
        }
        return true;
    }
}
