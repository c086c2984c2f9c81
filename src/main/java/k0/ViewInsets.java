/*
 * The sheet dialog's name for androidx.core's ViewCompat.setOnApplyWindowInsetsListener.
 */
package k0;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;

public final class ViewInsets {
    public static void setInsetsListener(View view, OnApplyWindowInsetsListener listener) {
        d0_2.j(view, listener);
    }
}
