/*
 * The name PageNavigator gives the sheet's own behaviour callback, SheetCallback's kind 0.
 */
package app.bridge;

public final class TabListener extends SheetCallback {
    public TabListener(int kind, SheetState popup) {
        super(kind, popup);
    }
}
