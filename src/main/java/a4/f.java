/*
 * The release build's name for Kotlin's Intrinsics.areEqual.
 */
package a4;

import kotlin.jvm.internal.Intrinsics;

public final class f {
    public static boolean a(Object first, Object second) { return Intrinsics.areEqual(first, second); }
}
