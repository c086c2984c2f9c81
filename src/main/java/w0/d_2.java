/*
 * The profile installer's executor that runs each task on the calling thread.
 */
package w0;

import java.util.concurrent.Executor;

public final class d_2 implements Executor {
    @Override
    public void execute(Runnable task) {
        task.run();
    }
}
