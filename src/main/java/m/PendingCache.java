/*
 * The callbacks waiting for a font load, by key.
 */
package m;

import androidx.collection.SimpleArrayMap;

public final class PendingCache extends SimpleArrayMap {
    public PendingCache(int capacity) {
        super(capacity);
    }
}
