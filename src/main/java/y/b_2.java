/*
 * The reflective handles of androidx.core's activity recreator, under the release build's names.
 * Before API 28 it relaunches through ActivityThread fields; this app leaves them unresolved
 * (d and e null), so ActivityRunnable always falls back to Activity.recreate().
 */
package y;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class b_2 {
    public static final Handler g = new Handler(Looper.getMainLooper());
    public static Field b;
    public static Field c;
    public static Method d;
    public static Method e;
    public static Method f;
}
