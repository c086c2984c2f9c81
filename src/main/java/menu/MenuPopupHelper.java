/*
 * Builds and shows a menu popup for an anchor view. The popup is created lazily on first use and
 * cached until dismissal. createPopup picks a cascading or a standard popup from the display's
 * smallest real dimension, then copies the menu, dismiss listener, anchor, callback, overlap flag
 * and gravity into it. showAt adds offsets and an epicenter before showing. dismiss drops the
 * cached popup so the next show builds a fresh one, then forwards to the external dismiss
 * listener.
 */
package menu;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.oboo.bowel.R;

import androidx.appcompat.view.menu.MenuBuilder;

public class MenuPopupHelper {
    public androidx.appcompat.view.menu.MenuPresenter.Callback mCallback;
    public final Context mContext;
    /**
     * Default drop-down gravity. It is copied into the popup only when createPopup builds one, so
     * a later change needs a new popup to take effect.
     */
    public int mDropDownGravity = 8388611;
    public final PopupDismissListener mInternalOnDismissListener = new PopupDismissListener(this);
    public final MenuBuilder mMenu;
    public final boolean mOverflowOnly;
    public boolean mOverlapAnchor;
    public View mPresenterView;
    public MenuPopup mPopup;
    public PopupWindow.OnDismissListener mPopupWindowOnDismissListener;
    public final int mPopupWidthMax;

    public MenuPopupHelper(Context context, MenuBuilder menu, View anchorView, boolean overflowOnly, int popupWidthMax, int popupStyleRes) {
        this.mContext = context;
        this.mMenu = menu;
        this.mPresenterView = anchorView;
        this.mOverflowOnly = overflowOnly;
        this.mPopupWidthMax = popupWidthMax;
    }

    public final MenuPopup createPopup() {
        MenuPopup popup;
        // Values such as mCallback, mOverlapAnchor or mDropDownGravity reach only a popup created
        // after they are set. A cached instance keeps the values it was built with.
        if (this.mPopup == null) {
            Context context = this.mContext;
            WindowManager windowManager = (WindowManager) context.getSystemService("window");
            Display defaultDisplay = windowManager.getDefaultDisplay();
            Point point = new Point();
            // getRealSize reports the full display size, so the threshold is compared against the
            // screen rather than the app window. Taking the minimum of width and height makes the
            // choice the same in portrait and landscape.
            defaultDisplay.getRealSize(point);
            // Wide enough screens get the cascading popup.
            if (Math.min(point.x, point.y) >= context.getResources().getDimensionPixelSize(R.dimen.abc_cascading_menus_min_smallest_width)) {
                popup = new CascadingMenuPopup(this.mContext, this.mPresenterView, this.mPopupWidthMax, this.mOverflowOnly);
            } else {
                popup = new StandardMenuPopup(this.mContext, this.mMenu, this.mPresenterView, this.mPopupWidthMax, this.mOverflowOnly);
            }
            // Both popup kinds get the menu through addMenu; only the standard one also receives
            // it in its constructor.
            popup.addMenu(this.mMenu);
            popup.setOnDismissListener(this.mInternalOnDismissListener);
            popup.setAnchorView(this.mPresenterView);
            popup.setCallback(this.mCallback);
            boolean overlapAnchor = this.mOverlapAnchor;
            popup.setOverlapAnchor(overlapAnchor);
            popup.setGravity(this.mDropDownGravity);
            this.mPopup = popup;
        }
        return this.mPopup;
    }

    public final boolean isShowing() {
        ShowableMenu showable = this.mPopup;
        // False when no popup has been created yet, or after dismiss has cleared it.
        return showable != null && showable.isShowing();
    }

    public void dismiss() {
        // The cache is cleared before the external listener runs, so isShowing already reports
        // false inside that listener and the next showAt builds a new popup.
        this.mPopup = null;
        PopupWindow.OnDismissListener onDismissListener = this.mPopupWindowOnDismissListener;
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }

    public final void showAt(int xOffset, int yOffset, boolean useOffsets, boolean showTitle) {
        MenuPopup popup = createPopup();
        popup.setShowTitle(showTitle);
        if (useOffsets) {
            int dropDownGravity = this.mDropDownGravity;
            View view = this.mPresenterView;
            int absoluteGravity = Gravity.getAbsoluteGravity(dropDownGravity, view.getLayoutDirection());
            int x = 0;
            // When the resolved horizontal gravity is 5, x is measured back by the anchor's width.
            // For example, xOffset 100 with a 300 px wide anchor gives x = -200. Any other
            // horizontal gravity uses xOffset unchanged.
            switch (absoluteGravity & 7) {
                default:
                    x = xOffset;
                    break;
                case 5:
                    x = xOffset - view.getWidth();
                    break;
            }
            popup.setHorizontalOffset(x);
            popup.setVerticalOffset(yOffset);
            Context context = this.mContext;
            // halfSize is half of a 48 dp square. At density 2.0 it is 48, so the epicenter
            // rectangle spans 96 px centred on (x, yOffset).
            int halfSize = (int) ((48.0f * context.getResources().getDisplayMetrics().density) / 2.0f);
            popup.epicenterBounds = new Rect(x - halfSize, yOffset - halfSize, x + halfSize, yOffset + halfSize);
        }
        // Without useOffsets the popup keeps whatever offsets and epicenter it already had.
        popup.show();
    }
}
