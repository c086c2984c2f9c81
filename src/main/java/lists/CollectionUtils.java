/*
 * The release build's name for Kotlin's getOrNull on a list.
 */
package lists;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class CollectionUtils {
    public static Object getOrNull(List items, int index) { return CollectionsKt.getOrNull(items, index); }
}
