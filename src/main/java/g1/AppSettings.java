/*
 * The sheet dialog's window setting: whether the window's content stays clear of the system bars.
 */
package g1;

import android.view.Window;

public final class AppSettings {
    public static void setEdgeToEdge(Window window, boolean decorFitsSystemWindows) {
        l_2.p0(window, decorFitsSystemWindows);
    }
}
