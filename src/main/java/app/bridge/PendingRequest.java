/*
 * Holds the state of one in-flight request: a one-shot latch, a status defaulting to 200, the
 * response headers and the streamed body.
 */
package app.bridge;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

public final class PendingRequest {
    public final CountDownLatch latch = new CountDownLatch(1);
    public int statusCode = 200;
    public final HashMap headers = new HashMap();
    public final QueueInputStream body = new QueueInputStream();
}
