/*
 * From API 31 the system keeps a night mode per app, which AppBridge.setThemeMode sets. At start
 * the app's theme is "auto", so the kept mode is brought back to following the system.
 */
package theme;

import android.app.UiModeManager;

public final class NightModeSync {
    private NightModeSync() {
    }

    public static void register(UiModeManager manager) {
        manager.setApplicationNightMode(UiModeManager.MODE_NIGHT_AUTO);
    }
}
