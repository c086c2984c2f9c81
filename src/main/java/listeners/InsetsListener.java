/*
 * The root layout's insets listener: it keeps the system bars' and cutout's insets in
 * AppBridge.systemInsets and the keyboard's in AppBridge.imeInsets, then pads the pages.
 */
package listeners;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import app.bridge.AppBridge;
import app.bridge.PageNavigator;

public final class InsetsListener implements OnApplyWindowInsetsListener {
    public InsetsListener(int kind) {
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        AppBridge.systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        AppBridge.imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime());
        PageNavigator.applyPadding();
        return insets;
    }
}
