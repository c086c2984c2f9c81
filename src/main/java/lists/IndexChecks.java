/*
 * The release build's name for Kotlin's index-overflow error.
 */
package lists;

import kotlin.collections.CollectionsKt;

public final class IndexChecks {
    public static void overflow() { CollectionsKt.throwIndexOverflow(); }
}
