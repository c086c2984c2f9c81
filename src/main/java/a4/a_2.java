/*
 * The release build's name for runtime.CollectionIterator, as the VPN module writes it.
 */
package a4;

import entries.ObjectCollection;
import runtime.CollectionIterator;

public final class a_2 extends CollectionIterator {
    public a_2(int kind, ObjectCollection collection) {
        super(kind, collection);
    }
}
