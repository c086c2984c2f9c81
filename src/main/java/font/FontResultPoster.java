/*
 * androidx.core's posted follow-ups in one class: kind 1 hands a font result to
 * its callback, kind 3 notes the token being recreated, kind 4 unregisters the recreator's
 * lifecycle callbacks.
 */
package font;

import android.app.Application;

import androidx.core.util.Consumer;

public final class FontResultPoster implements Runnable {
    public final Object first;
    public final Object second;
    public final int kind;

    public FontResultPoster(Object first, Object second, int kind) {
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                ((Consumer) first).accept(second);
                break;
            case 3:
                ((y.LifecycleCheckCallbacks) first).token = second;
                break;
            default:
                ((Application) first).unregisterActivityLifecycleCallbacks((y.LifecycleCheckCallbacks) second);
                break;
        }
    }
}
