/*
 * Runnable whose kind selects one UI job: 0 reapplies the UI mode, 1 refreshes the back state, 2
 * runs Native's releaser, and any other value decides which root-layout children are visible.
 */
package app.bridge;

import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import app.nearby.NativeBridge;

import dev.mygo.MyGoActivity;
import dev.mygo.Native;


public final class UiTask implements Runnable {
        public final int kind;

        public UiTask(final int kind) {
            this.kind = kind;
        }

        @Override
        public final void run() {
            if (this.kind == 0) {
                final MyGoActivity activity = AppBridge.activity;

                // With an activity, onConfigurationChanged gets a copy of the current
                // configuration, but only when applyUiMode returns true. Without an activity, a
                // message with code 4 is sent to the native side on the current thread's looper
                // instead.
                if (activity != null) {
                    if (AppBridge.applyUiMode(activity)) {
                        activity.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
                    }
                } else {
                    final MessageBuffer buffer = new MessageBuffer();

                    buffer.writeCode(4L);

                    NativeBridge.send(Looper.myLooper(), buffer.toBytes());
                }
            } else if (this.kind == 1) {
                AppBridge.updateBackState();
            } else if (this.kind == 2) {
                Native.runReleaser();
            } else {
                // Only the topmost page or tab bar stays visible.
                final int last = AppBridge.getRootLayout().getChildCount() - 1;

                // last is -1 for an empty root layout, so nothing changes then.
                if (last >= 0) {
                    int index = 0;

                    while (true) {
                        final View child = AppBridge.getRootLayout().getChildAt(index);

                        // Only PageHost and TabBar children are touched: the last child gets
                        // VISIBLE, and earlier ones get INVISIBLE, which keeps their layout space.
                        // With PageHost, TabBar, PageHost, the first two are hidden and the third
                        // is shown. If the last child is of another type, every PageHost and
                        // TabBar is hidden.
                        if (child instanceof PageHost || child instanceof TabBar) {
                            ((ViewGroup) child).setVisibility(index == last ? 0 : 4);
                        }

                        if (index == last) {
                            break;
                        }

                        ++index;
                    }
                }
            }
        }
    }
