/*
 * The release build's name for androidx.core's trace sections.
 */
package k4;

import android.os.Trace;

public final class FeatureFlags {
    public static void beginSection(String name) {
        Trace.beginSection(name);
    }
}
