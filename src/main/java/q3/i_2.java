/*
 * The release build's name for Kotlin's collectionSizeOrDefault: a collection's size, or 10.
 */
package q3;

import java.util.Collection;

public final class i_2 {
    public static int O(Iterable items) { return items instanceof Collection ? ((Collection) items).size() : 10; }
}
