/*
 * An empty reply: the call is done and has nothing to say.
 */
package results;

import app.bridge.MessageBuffer;

public final class EmptyReply {
    public EmptyReply(int kind) {
    }

    public void writeTo(MessageBuffer m) {
    }
}
