/*
 * The release build's name for appcompat's menu presenter callback.
 */
package menu;

public interface MenuCallback extends androidx.appcompat.view.menu.MenuPresenter.Callback {
}
