/*
 * The release build's name for Kotlin's asIterable over a double array (kind 1); hands on to
 * kotlin.collections.ArraysKt.
 */
package e4;

import java.util.Iterator;

import kotlin.collections.ArraysKt;

public final class h_2 implements Iterable {
    public final Iterable items;

    public h_2(int kind, double[] values) {
        this.items = ArraysKt.asIterable(values);
    }

    @Override
    public Iterator iterator() { return items.iterator(); }
}
