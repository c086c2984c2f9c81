/*
 * Holds at most one CallableTask and runs it when closed.
 */
package app.bridge;

import app.vpn.CallableTask;

public final class ResourceHolder implements AutoCloseable {

    public CallableTask resource;

    @Override
    public void close() {
        CallableTask pending;
        // The swap happens under the lock and the call outside it, so repeated or concurrent
        // closes run the task at most once.
        synchronized (this) {
            pending = this.resource;
            this.resource = null;
        }
        if (pending != null) {
            pending.invoke();
        }
    }
}
