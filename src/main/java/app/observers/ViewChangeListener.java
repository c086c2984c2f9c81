/*
 * Refreshes a page's view when its anchor view changes size.
 */
package app.observers;

import android.view.View;

import app.bridge.HostView;

public final class ViewChangeListener implements View.OnLayoutChangeListener {
    public final int kind;
    public final HostView owner;

    public ViewChangeListener(int kind, HostView owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change of width or height refreshes the owner; a pure move does not, e.g. left 0
        // to 10 with right 100 to 110 keeps width 100.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            owner.refresh();
        }
    }
}
