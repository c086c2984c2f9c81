/*
 * The release build's name for Kotlin's coerceIn on ints.
 */
package numbers;

import kotlin.ranges.RangesKt;

public final class FeatureFlags {
    public static int clamp(int value, int min, int max) { return RangesKt.coerceIn(value, min, max); }
}
