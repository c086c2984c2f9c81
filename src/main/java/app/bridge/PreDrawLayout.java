/*
 * A FrameLayout that adds the bridge's inputListener as a pre-draw listener when attached, but
 * only below API 31.
 */
package app.bridge;

import android.content.Context;
import android.os.Build;
import android.widget.FrameLayout;

public final class PreDrawLayout extends FrameLayout {
    public final NativeTextInputView bridge;

    public PreDrawLayout(Context context, NativeTextInputView bridge) {
        super(context);
        this.bridge = bridge;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (Build.VERSION.SDK_INT < 31) {
            getViewTreeObserver().addOnPreDrawListener(bridge.inputListener);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // Removal runs on every API level, including levels where the listener was never added.
        getViewTreeObserver().removeOnPreDrawListener(bridge.inputListener);
        super.onDetachedFromWindow();
    }
}
