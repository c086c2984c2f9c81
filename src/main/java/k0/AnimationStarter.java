/*
 * Tells an insets animation's callback that the animation starts, before its animator runs.
 */
package k0;

import android.view.View;

import a2.AnimationStart;

public final class AnimationStarter {
    public static void apply(View view, AnimationStart start) {
        if (start.callback != null) {
            start.callback.onStart(start.animation, start.bounds);
        }
    }
}
