/*
 * The release build's name for Kotlin's collection functions that the app's Java calls; each hands
 * on to kotlin.collections.CollectionsKt.
 */
package q3;

import java.util.Comparator;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class g {
    public static List R(Iterable items) { return CollectionsKt.toList(items); }

    public static List Y(Iterable items) { return CollectionsKt.toList(items); }

    public static List Z(Iterable items) { return CollectionsKt.toList(items); }

    public static List W(Iterable items, Comparator comparator) { return CollectionsKt.sortedWith(items, comparator); }

    public static Object U(List items) { return CollectionsKt.last(items); }

    public static Object V(List items) { return CollectionsKt.lastOrNull(items); }

    public static Object S(List items, int index) { return CollectionsKt.getOrNull(items, index); }
}
