/*
 * The release build's name for Kotlin's listOf over an array and its index-overflow error; each
 * hands on to kotlin.collections.CollectionsKt.
 */
package q3;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class h_2 {
    public static List M(Object[] items) { return CollectionsKt.listOf(items); }

    public static void N() { CollectionsKt.throwIndexOverflow(); }
}
