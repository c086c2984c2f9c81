/*
 * Runnable that does one of two jobs picked by mode: loading a font off the caller's thread and
 * posting the result to a Handler, or telling an insets animation's callback that it starts and
 * starting its animator.
 */
package font;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.view.View;

import a2.AnimationStart;

import k0.AnimationState;
import k0.AnimationStarter;

public final class FontTask implements Runnable {
    public final int mode;
    public Object sink0;
    public Object sink1;
    public Object source;

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                // The no-arg constructor fills none of the slots, so source must hold a
                // FontLoadTask, sink0 a FontCallback and sink1 a Handler before run, or the casts
                // fail.
                Object result = null;
                try {
                    result = ((FontLoadTask) this.source).call();
                } catch (Exception unused) {
                    // A failed load is posted as a null result.
                }
                FontCallback fontCallback = (FontCallback) this.sink0;
                Handler handler = (Handler) this.sink1;
                // The callback is not invoked here; the result, possibly null, reaches it only
                // through a FontResultPoster posted to the handler.
                handler.post(new FontResultPoster(fontCallback, result, 1));
                return;
            default:
                // The callback hears of the start before the animator is started.
                AnimationStarter.apply((View) this.source, (AnimationStart) this.sink0);
                ((ValueAnimator) this.sink1).start();
                return;
        }
    }

    public FontTask() {
        this.mode = 0;
    }

    public FontTask(View view, AnimationState animationState, AnimationStart start, ValueAnimator valueAnimator) {
        this.mode = 1;
        this.source = view;
        this.sink0 = start;
        this.sink1 = valueAnimator;
    }
}
