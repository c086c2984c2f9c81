/*
 * The sheet dialog's name for androidx.core's ViewCompat.setAccessibilityDelegate.
 */
package k0;

import android.view.View;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;

public final class ViewTags {
    public static void setOnLayoutListener(View view, AccessibilityDelegateCompat delegate) {
        ViewCompat.setAccessibilityDelegate(view, delegate);
    }
}
