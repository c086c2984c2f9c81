/*
 * The release build's name for Kotlin's withIndex (kind 1): each item with its index, as q3.r_2.
 */
package e4;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IndexedValue;

public final class j_2 implements Iterable {
    public final ArrayList items = new ArrayList();

    public j_2(int kind, Iterable source) {
        for (Object value : CollectionsKt.withIndex(source)) {
            IndexedValue indexed = (IndexedValue) value;
            items.add(new q3.r_2(indexed.getIndex(), indexed.getValue()));
        }
    }

    @Override
    public Iterator iterator() { return items.iterator(); }
}
