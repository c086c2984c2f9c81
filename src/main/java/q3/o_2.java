/*
 * The release build's name for Kotlin's empty list.
 */
package q3;

import kotlin.collections.EmptyList;

public final class o_2 {
    public static final EmptyList a = EmptyList.INSTANCE;
}
