/*
 * The release build's name for androidx.core's ViewCompat.setOnApplyWindowInsetsListener.
 */
package k0;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;

public final class d0_2 {
    public static void j(View view, OnApplyWindowInsetsListener listener) {
        ViewCompat.setOnApplyWindowInsetsListener(view, listener);
    }
}
