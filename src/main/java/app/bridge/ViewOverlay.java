/*
 * HostView that anchors to a view it is given, and paints that view's background with the state
 * value, which setBackgroundColor reads as an ARGB color.
 */
package app.bridge;

import android.content.MutableContextWrapper;
import android.view.View;

public final class ViewOverlay extends HostView {
    public final View view;

    public ViewOverlay(
            final MutableContextWrapper context,
            final long overlayId,
            final View view
    ) {
        super(context, overlayId);

        this.view = view;
    }

    @Override
    public final View getAnchorView() {
        return this.view;
    }

    @Override
    public final void onStateChanged(final int state) {
        this.view.setBackgroundColor(state);
    }
}
