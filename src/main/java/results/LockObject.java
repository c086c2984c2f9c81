/*
 * An empty reply: the call is done and has nothing to say.
 */
package results;

import app.bridge.MessageBuffer;

public final class LockObject {
    public LockObject(int kind) {
    }

    public void writeTo(MessageBuffer m) {
    }
}
