/*
 * The release build's name for androidx.core's node provider, as NodeProviderAdapter's kind 0
 * calls it.
 */
package explore;

import android.os.Bundle;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeProviderCompat;

import core.accessibility.ActionNames;

public final class ExploreHelper {
    public final AccessibilityNodeProviderCompat provider;

    public ExploreHelper(AccessibilityNodeProviderCompat provider) {
        this.provider = provider;
    }

    public ActionNames getNode(int virtualViewId) {
        return wrap(provider.createAccessibilityNodeInfo(virtualViewId));
    }

    public ActionNames findFocusNode(int focusType) {
        return wrap(provider.findFocus(focusType));
    }

    public boolean performNodeAction(int virtualViewId, int action, Bundle arguments) {
        return provider.performAction(virtualViewId, action, arguments);
    }

    private static ActionNames wrap(AccessibilityNodeInfoCompat node) {
        return node == null ? null : new ActionNames(node.unwrap());
    }
}
