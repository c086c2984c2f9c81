/*
 * Contract for objects that present a MenuBuilder: they are bound to a menu, told about item and
 * submenu selection and menu closing, and can save and restore their own state.
 */
package menu;

import android.content.Context;
import android.os.Parcelable;

import androidx.appcompat.view.menu.MenuBuilder;

public interface MenuPresenter {
    boolean expandItemActionView(MenuItemImpl item);

    boolean flagActionItems();

    int getId();

    void initForMenu(Context context, MenuBuilder menu);

    void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing);

    void onRestoreInstanceState(Parcelable parcelable);

    Parcelable onSaveInstanceState();

    boolean onSubMenuSelected(SubMenuBuilder subMenu);

    boolean onMenuItemSelected(MenuItemImpl item);

    void setCallback(androidx.appcompat.view.menu.MenuPresenter.Callback callback);

    void setForceShowIcon(boolean forceShowIcon);
}
