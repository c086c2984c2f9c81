/*
 * The release build's name for the read-only list of an enum's entries (Kotlin's EnumEntries).
 */
package entries;

import java.util.AbstractList;

public class ObjectCollection extends AbstractList {
    public final Object[] entries;

    public ObjectCollection(Object[] entries) {
        this.entries = entries;
    }

    @Override
    public Object get(int index) {
        return entries[index];
    }

    @Override
    public int size() {
        return entries.length;
    }
}
