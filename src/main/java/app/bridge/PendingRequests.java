/*
 * Three mutable collections exposed as public fields with no locking, so callers must coordinate
 * any shared access.
 */
package app.bridge;

import java.util.HashMap;
import java.util.HashSet;

public final class PendingRequests {

    public final HashSet failed = new HashSet();

    public final HashMap cache = new HashMap();

    public final HashSet seen = new HashSet();
}
