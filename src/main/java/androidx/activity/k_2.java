/*
 * Acts as an Executor that defers one runnable until the activity's next draw, using a draw
 * listener on the decor view that a(view) registers. execute() stores the pending runnable,
 * replacing any one not yet run, and forces a redraw; when no listener is registered, it instead
 * posts a j_2 task that runs the runnable on the next animation frame. onDraw() runs and clears
 * the runnable and posts run() to remove the listener once the drawState flag is set, or once the
 * deadline in a passes with nothing pending.
 */
package androidx.activity;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.concurrent.Executor;

import checks.Preconditions;

public final class k_2 implements ViewTreeObserver.OnDrawListener, Runnable, Executor {
    public final o_2 d;
    // Uptime after which the draw listener is removed even without a pending runnable.
    public final long a;
    // Whether the draw listener is registered.
    public boolean c;
    // Runnable to run on the next draw.
    public Runnable b;

    public k_2(o_2 activity) {
        this.d = activity;
        this.a = SystemClock.uptimeMillis() + 10000;
    }

    public final void a(View view) {
        // The flag keeps the same listener from being added twice.
        if (!this.c) {
            this.c = true;
            view.getViewTreeObserver().addOnDrawListener(this);
        }
    }

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        Preconditions.checkNotNullParam(runnable, "runnable");
        this.b = runnable;
        View decorView = this.d.getWindow().getDecorView();
        Preconditions.checkNotNullValue(decorView, "window.decorView");
        if (this.c) {
            // invalidate() may only be called on the main looper; other threads must use
            // postInvalidate().
            if (Preconditions.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
                decorView.invalidate();
                return;
            } else {
                decorView.postInvalidate();
                return;
            }
        }
        decorView.postOnAnimation(new j_2(0, this));
    }

    @Override // android.view.ViewTreeObserver.OnDrawListener
    public final void onDraw() {
        Runnable runnable = this.b;
        if (runnable != null) {
            runnable.run();
            this.b = null;
            q_2 drawState = (q_2) this.d.g_2.a();
            boolean flag;
            synchronized (drawState.a) {
                flag = drawState.b;
            }
            if (flag) {
                // Removal is posted instead of done here, because a draw listener cannot be
                // removed while onDraw is being dispatched.
                this.c = false;
                this.d.getWindow().getDecorView().post(this);
                return;
            }
            return;
        }
        if (SystemClock.uptimeMillis() > this.a) {
            this.c = false;
            this.d.getWindow().getDecorView().post(this);
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.d.getWindow().getDecorView().getViewTreeObserver().removeOnDrawListener(this);
    }
}
