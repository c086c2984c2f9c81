/*
 * A sub-menu as MenuPresenter receives it.
 */
package menu;

public interface SubMenuBuilder extends android.view.SubMenu {
}
