/*
 * Makes the font loader's worker thread, named fonts-androidx, at background priority.
 */
package font;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

public final class ContextRunnable implements ThreadFactory {
    @Override
    public Thread newThread(Runnable task) {
        return new Thread(() -> {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            task.run();
        }, "fonts-androidx");
    }
}
