/*
 * The release build's name for Kotlin's lastOrNull on a list.
 */
package q3;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class CollectionUtils {
    public static Object lastOrNull(List items) { return CollectionsKt.lastOrNull(items); }
}
