/*
 * The release build's name for a node of androidx.core's provider; info is the platform node.
 */
package core.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

public final class ActionNames {
    public final AccessibilityNodeInfo info;

    public ActionNames(AccessibilityNodeInfo info) {
        this.info = info;
    }
}
