/*
 * The release build's name for androidx.core's PackageInfoCompat.getLongVersionCode.
 */
package a0;

import android.content.pm.PackageInfo;

import androidx.core.content.pm.PackageInfoCompat;

public final class a_2 {
    public static long b(PackageInfo info) { return PackageInfoCompat.getLongVersionCode(info); }
}
