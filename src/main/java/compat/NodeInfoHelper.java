/*
 * Calls AccessibilityNodeInfo.setStateDescription, which exists from API 30 on.
 */
package compat;

import android.view.accessibility.AccessibilityNodeInfo;

public final class NodeInfoHelper {
    public static void setStateDescription(AccessibilityNodeInfo info, CharSequence description) {
        info.setStateDescription(description);
    }
}
