/*
 * Popup menu click listener that stores the clicked item's id in a Ref.LongRef, where a dismiss
 * listener holding the same holder can read it. Returning true marks the click as handled.
 */
package app.bridge;

import android.view.MenuItem;
import android.widget.PopupMenu;

import kotlin.jvm.internal.Ref;

public final class MenuItemClickHandler implements PopupMenu.OnMenuItemClickListener {
    public final Ref.LongRef listener;

    public MenuItemClickHandler(final Ref.LongRef listener) {
        this.listener = listener;
    }

    @Override
    public final boolean onMenuItemClick(final MenuItem it) {
        listener.element = it.getItemId();

        return true;
    }
}
