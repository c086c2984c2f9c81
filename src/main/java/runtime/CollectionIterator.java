/*
 * The release build's iterator over an ObjectCollection, written as (kind, collection); kind 1
 * walks the entries in order.
 */
package runtime;

import java.util.Iterator;

import entries.ObjectCollection;

public class CollectionIterator implements Iterator {
    public final Iterator entries;

    public CollectionIterator(int kind, ObjectCollection collection) {
        this.entries = collection.iterator();
    }

    @Override
    public boolean hasNext() {
        return entries.hasNext();
    }

    @Override
    public Object next() {
        return entries.next();
    }
}
