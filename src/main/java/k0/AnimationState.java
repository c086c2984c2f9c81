/*
 * The insets animation that FontTask's mode 1 belongs to.
 */
package k0;

import androidx.core.view.WindowInsetsAnimationCompat;

public final class AnimationState {
    public final WindowInsetsAnimationCompat animation;

    public AnimationState(WindowInsetsAnimationCompat animation) {
        this.animation = animation;
    }
}
