/*
 * A menu that can be shown, dismissed and asked whether it shows.
 */
package menu;

public interface ShowableMenu {
    void show();

    void dismiss();

    boolean isShowing();
}
