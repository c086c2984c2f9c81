/*
 * The iterator of collections.ReverseIterable: a list iterator that starts at the list's end and
 * walks back.
 */
package collections;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class ReverseIterator implements Iterator {
    public final ListIterator listIterator;

    public ReverseIterator(List items) {
        this.listIterator = items.listIterator(items.size());
    }

    @Override
    public boolean hasNext() { return listIterator.hasPrevious(); }

    @Override
    public Object next() { return listIterator.previous(); }
}
