/*
 * The release build's name for Kotlin's reversed view of a list (asReversed): it iterates the list
 * from its end through a ReverseIterator.
 */
package collections;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;

public final class ReverseIterable extends AbstractList {
    public final List items;

    public ReverseIterable(List items) {
        this.items = items;
    }

    @Override
    public Object get(int index) { return items.get(items.size() - 1 - index); }

    @Override
    public int size() { return items.size(); }

    @Override
    public Iterator iterator() { return new ReverseIterator(items); }
}
