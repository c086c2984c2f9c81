/*
 * The single-level menu popup, for narrow screens.
 */
package menu;

import android.content.Context;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;

public final class StandardMenuPopup extends MenuPopup {
    public final int popupWidthMax;

    /**
     * Unlike CascadingMenuPopup, this popup takes its menu at construction, so show can run
     * without a call to addMenu. popupWidthMax is kept exactly as given.
     */
    public StandardMenuPopup(Context context, MenuBuilder menu, View anchor, int popupWidthMax, boolean overflowOnly) {
        super(context, anchor, overflowOnly);
        this.menu = menu;
        this.popupWidthMax = popupWidthMax;
    }
}
