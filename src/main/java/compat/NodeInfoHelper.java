/*
 * The release build's helper for AccessibilityNodeInfo.setStateDescription on API 30 and up.
 */
package compat;

import android.view.accessibility.AccessibilityNodeInfo;

public final class NodeInfoHelper {
    public static void setStateDescription(AccessibilityNodeInfo info, CharSequence description) {
        info.setStateDescription(description);
    }
}
