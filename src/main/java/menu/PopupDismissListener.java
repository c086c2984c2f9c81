/*
 * Tells MenuPopupHelper that its popup went away.
 */
package menu;

import android.widget.PopupWindow;

public final class PopupDismissListener implements PopupWindow.OnDismissListener {
    public final MenuPopupHelper helper;

    public PopupDismissListener(MenuPopupHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onDismiss() {
        // Passes each dismissal of the popup window on to helper.dismiss, so the helper hears of
        // it however the popup was closed.
        helper.dismiss();
    }
}
