/*
 * The release build's name for Kotlin's last and lastOrNull; each hands on to
 * kotlin.collections.CollectionsKt.
 */
package collections;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class CollectionUtils {
    public static Object last(List items) { return CollectionsKt.last(items); }

    public static Object lastOrNull(List items) { return CollectionsKt.lastOrNull(items); }
}
