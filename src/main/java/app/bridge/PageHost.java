/*
 * A FrameLayout that only carries data for other code: a mutable list of PanelHolder pages, a
 * barAtRoot string that starts empty, and an optional TabBar. The getters return the live objects,
 * so a change to the returned pages list is seen by everyone who holds this view; OverlayDialog
 * treats the last page as the top one.
 */
package app.bridge;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;

public final class PageHost extends FrameLayout {
  public final ArrayList<PanelHolder> pages = new ArrayList();
  public String barAtRoot = "";
  public TabBar tabs;

  public PageHost(Context context) {
    super(context);
  }

  public final String getBarAtRoot() {
    return this.barAtRoot;
  }

  public final ArrayList<PanelHolder> getPages() {
    return this.pages;
  }

  public final TabBar getTabs() {
    return this.tabs;
  }

  public final void setBarAtRoot(String str) {
    this.barAtRoot = str;
  }

  public final void setTabs(TabBar tabBar) {
    this.tabs = tabBar;
  }
}
