/*
 * Holds per-page tab state: tabIndex and hiddenTabs may change after construction, while title and
 * pinned stay fixed. The array is held by reference.
 */
package app.bridge;

public final class TabInfo {
    public final String title;
    public final boolean pinned;
    public boolean[] hiddenTabs;
    public int tabIndex;

    public TabInfo(int tabIndex, String title, boolean pinned, boolean[] hideTabs) {
        this.tabIndex = tabIndex;
        this.title = title;
        this.pinned = pinned;
        this.hiddenTabs = hideTabs;
    }
}
