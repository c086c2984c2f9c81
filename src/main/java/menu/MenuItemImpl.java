/*
 * A menu item as MenuPresenter receives it.
 */
package menu;

public interface MenuItemImpl extends android.view.MenuItem {
}
