/*
 * A menu popup as MenuPopupHelper configures it. Showing hands the collected settings to
 * appcompat's own menu popup helper, which draws the list.
 */
package menu;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.PopupWindow;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * The setters only store values, and nothing reaches the screen until show builds an appcompat
 * helper from them. Settings changed after show therefore take effect only at the next show.
 */
public abstract class MenuPopup implements ShowableMenu {
    public final Context context;
    public final boolean overflowOnly;
    public MenuBuilder menu;
    public View anchor;
    public PopupWindow.OnDismissListener onDismissListener;
    public androidx.appcompat.view.menu.MenuPresenter.Callback callback;
    public boolean overlapAnchor;
    public boolean showTitle;
    public int gravity;
    public int horizontalOffset;
    public int verticalOffset;
    public Rect epicenterBounds;
    /**
     * Holds the helper built by the latest show. It is null before the first show and is replaced
     * on every later one.
     */
    public androidx.appcompat.view.menu.MenuPopupHelper shown;

    protected MenuPopup(Context context, View anchor, boolean overflowOnly) {
        this.context = context;
        this.anchor = anchor;
        this.overflowOnly = overflowOnly;
    }

    /**
     * The popup holds a single menu, so a later call replaces the earlier one.
     */
    public void addMenu(MenuBuilder menu) { this.menu = menu; }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) { this.onDismissListener = listener; }

    public void setAnchorView(View anchor) { this.anchor = anchor; }

    public void setCallback(androidx.appcompat.view.menu.MenuPresenter.Callback callback) { this.callback = callback; }

    public void setOverlapAnchor(boolean overlapAnchor) { this.overlapAnchor = overlapAnchor; }

    public void setGravity(int gravity) { this.gravity = gravity; }

    public void setShowTitle(boolean showTitle) { this.showTitle = showTitle; }

    public void setHorizontalOffset(int x) { this.horizontalOffset = x; }

    public void setVerticalOffset(int y) { this.verticalOffset = y; }

    @Override
    public void show() {
        // Each show builds a fresh helper, passing 0 as the style attribute, then copies gravity,
        // presenter callback and dismiss listener onto it before showing.
        shown = new androidx.appcompat.view.menu.MenuPopupHelper(context, menu, anchor, overflowOnly, 0);
        shown.setGravity(gravity);
        shown.setPresenterCallback(callback);
        shown.setOnDismissListener(onDismissListener);
        // tryShow returns false when the helper has no anchor, so an anchor must be set before
        // show. When this throws, shown still refers to the helper that never appeared.
        if (!shown.tryShow(horizontalOffset, verticalOffset)) {
            throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
        }
    }

    @Override
    public void dismiss() {
        // Does nothing before the first show, and it dismisses only the most recently built
        // helper.
        if (shown != null) shown.dismiss();
    }

    @Override
    public boolean isShowing() {
        // Returns false before the first show.
        return shown != null && shown.isShowing();
    }
}
