/*
 * The release build's name for Kotlin's empty map.
 */
package q3;

import java.util.Map;

import kotlin.collections.MapsKt;

public final class EmptyStream {
    public static final Map INSTANCE = MapsKt.emptyMap();
}
