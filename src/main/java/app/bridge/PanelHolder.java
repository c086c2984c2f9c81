/*
 * Groups a HostView's panel container with its toolbar. The toolbar reference can be replaced
 * later, and collapsed starts false.
 */
package app.bridge;

import android.widget.LinearLayout;

public final class PanelHolder {
    public final LinearLayout container;
    public final HostView owner;
    public AdjustingToolbar toolbar;
    public boolean collapsed = false;

    public PanelHolder(HostView owner, AdjustingToolbar toolbar, LinearLayout panelContainer) {
        this.owner = owner;
        this.toolbar = toolbar;
        this.container = panelContainer;
    }
}
