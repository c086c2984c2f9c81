/*
 * The menu popup for wide screens, where sub-menus open beside their parent.
 */
package menu;

import android.content.Context;
import android.view.View;

public final class CascadingMenuPopup extends MenuPopup {
    public final int popupWidthMax;

    public CascadingMenuPopup(Context context, View anchor, int popupWidthMax, boolean overflowOnly) {
        super(context, anchor, overflowOnly);
        this.popupWidthMax = popupWidthMax;
    }
}
