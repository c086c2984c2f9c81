/*
 * The reflective handles of androidx.core's activity recreator, under androidx.core's names.
 * Before API 28 it relaunches through ActivityThread fields; this app leaves them unresolved
 * (both performStopActivity methods null), so ActivityRunnable always falls back to
 * Activity.recreate().
 */
package y;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class ActivityRecreator {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static Field mainThreadField;
    public static Field tokenField;
    public static Method performStopActivity3ParamsMethod;
    public static Method performStopActivity2ParamsMethod;
    public static Method requestRelaunchActivityMethod;
}
