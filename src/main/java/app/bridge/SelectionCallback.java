/*
 * Drives a floating text-selection action mode for a NativeTextInputView. Menu entries come from
 * the action names in source.actions, and a tap sends the chosen name to the host as an encoded
 * event. The toolbar is placed at the supplied rectangle. Each item's id is its position in
 * source.actions, which is how a click is mapped back to its name.
 */
package app.bridge;

import android.graphics.Rect;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import settings.AppSettings;

import java.util.Iterator;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public final class SelectionCallback extends ActionMode.Callback2 {
    public final TextSelectionRequest source;
    public final NativeTextInputView host;
    public final android.graphics.Rect contentRect;

    public SelectionCallback(
            final TextSelectionRequest source,
            final NativeTextInputView host,
            final android.graphics.Rect contentRect
    ) {
        super();

        this.source = source;
        this.host = host;
        this.contentRect = contentRect;
    }

    @Override
    public final boolean onActionItemClicked(final ActionMode m, final MenuItem item) {
        // getOrNull yields null for an id outside the list, and then no event is sent. The mode is
        // finished either way.
        final String action = (String) CollectionsKt.getOrNull(this.source.actions, item.getItemId());

        if (action != null) {
            NativeTextInputView.handleEvent(this.host, AppSettings.encodeAction(this.host.viewId, action));
        }

        m.finish();

        return true;
    }

    @Override
    public final boolean onCreateActionMode(final ActionMode m, final Menu menu) {
        // Only these four names get menu entries, titled with the platform's standard strings.
        // Other names are skipped but still use up an index: for items copy, share and paste, copy
        // gets id 0, paste gets id 2, and share gets no entry.
        final Map map = MapsKt.mapOf(new Pair[]{
                new Pair("cut", android.R.string.cut),
                new Pair("copy", android.R.string.copy),
                new Pair("paste", android.R.string.paste),
                new Pair("selectAll", android.R.string.selectAll)
        });

        final Iterator iterator = this.source.actions.iterator();

        for (int index = 0; iterator.hasNext(); ++index) {
            final Object obj = iterator.next();

            // The index can only become negative after int overflow, which CollectionsKt.throwIndexOverflow
            // handles.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();

                throw null;
            }

            final String action = (String) obj;
            final Integer titleId = (Integer) map.get(action);

            if (titleId != null) {
                menu.add(0, index, index, titleId);
            }
        }

        return true;
    }

    @Override
    public final void onDestroyActionMode(final ActionMode m) {
        // Clearing the host's field tells it that no action mode is showing any more.
        this.host.actionMode = null;
    }

    @Override
    public final void onGetContentRect(final ActionMode m, final View v, final android.graphics.Rect out) {
        // The toolbar is positioned from contentRect, which is copied into the rectangle the
        // framework passes in.
        out.set(this.contentRect);
    }

    @Override
    public final boolean onPrepareActionMode(final ActionMode m, final Menu menu) {
        // Returning false reports that the menu was not changed during preparation.
        return false;
    }
}
