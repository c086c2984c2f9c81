/*
 * The sheet's accessibility: a cancelable sheet offers the dismiss action, which cancels the
 * dialog.
 */
package a2;

import android.os.Bundle;
import android.view.View;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import app.bridge.OverlayDialog;

/**
 * Both overrides read dialog.cancelable each time they run, so the sheet's node offers dismiss and
 * acts on it only while the dialog can be cancelled; otherwise the node is marked not dismissable.
 */
public final class SheetAccessibilityDelegate extends AccessibilityDelegateCompat {
    public final OverlayDialog dialog;
    public final int kind;

    public SheetAccessibilityDelegate(OverlayDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        if (dialog.cancelable) {
            info.addAction(AccessibilityNodeInfoCompat.ACTION_DISMISS);
            info.setDismissable(true);
        } else {
            // The flag is set explicitly in this branch too, so the node states that it cannot be
            // dismissed.
            info.setDismissable(false);
        }
    }

    @Override
    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        // A dismiss request on a dialog that cannot be cancelled is not handled here; it falls
        // through to the base delegate, and that call's result is returned.
        if (action == AccessibilityNodeInfoCompat.ACTION_DISMISS && dialog.cancelable) {
            dialog.cancel();
            return true;
        }
        return super.performAccessibilityAction(host, action, args);
    }
}
