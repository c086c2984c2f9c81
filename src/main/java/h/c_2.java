/*
 * The release build's name for appcompat's ContextThemeWrapper.
 */
package h;

import android.content.Context;

import androidx.appcompat.view.ContextThemeWrapper;

public final class c_2 extends ContextThemeWrapper {
    public c_2(Context base, int themeResId) {
        super(base, themeResId);
    }
}
