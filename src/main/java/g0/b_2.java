/*
 * The release build's name for androidx.core's BuildCompat: a is the platform's extension level
 * of API 30, 0 where there is none.
 */
package g0;

import android.os.Build;
import android.os.ext.SdkExtensions;

public final class b_2 {
    public static final int a = Build.VERSION.SDK_INT >= 30 ? SdkExtensions.getExtensionVersion(30) : 0;
}
