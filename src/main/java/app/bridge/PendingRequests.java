/*
 * Three mutable collections exposed as public fields with no locking, so callers must coordinate
 * any shared access.
 */
package app.bridge;

import java.util.HashMap;
import java.util.HashSet;

import kotlinx.coroutines.Job;

public final class PendingRequests {

    public final HashSet<Long> canceled = new HashSet<>();

    public final HashMap<Long, Job> jobs = new HashMap<>();

    public final HashSet<Long> finished = new HashSet<>();
}
