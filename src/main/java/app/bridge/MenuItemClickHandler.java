/*
 * Popup menu click listener that stores the clicked item's id in a MutableLong, where a dismiss
 * listener holding the same holder can read it. Returning true marks the click as handled.
 */
package app.bridge;

import android.view.MenuItem;
import android.widget.PopupMenu;

import refs.MutableLong;

public final class MenuItemClickHandler implements PopupMenu.OnMenuItemClickListener {
    public final MutableLong listener;

    public MenuItemClickHandler(final MutableLong listener) {
        this.listener = listener;
    }

    @Override
    public final boolean onMenuItemClick(final MenuItem it) {
        listener.value = it.getItemId();

        return true;
    }
}
