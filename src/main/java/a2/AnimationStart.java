/*
 * An insets animation about to start: the animation, its bounds and the callback that is told.
 */
package a2;

import androidx.core.view.WindowInsetsAnimationCompat;

public final class AnimationStart {
    public final WindowInsetsAnimationCompat animation;
    public final WindowInsetsAnimationCompat.BoundsCompat bounds;
    public final WindowInsetsAnimationCompat.Callback callback;

    public AnimationStart(WindowInsetsAnimationCompat animation, WindowInsetsAnimationCompat.BoundsCompat bounds,
                         WindowInsetsAnimationCompat.Callback callback) {
        this.animation = animation;
        this.bounds = bounds;
        this.callback = callback;
    }
}
