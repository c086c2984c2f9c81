/*
 * Performs one of two page actions for a HostView, chosen by kind. Kind 1 steps back one tab: it
 * reads the tab index stored for the view's anchorId, treating a missing entry as 1. When that
 * index is above 1 it sends message 21 with the anchorId and the lower index, so index 3 sends 2.
 * Any other kind pops the view's page.
 */
package app.bridge;

import android.os.Looper;

import app.nearby.NativeBridge;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ActionTask implements Function0 {
    public final HostView tab;

    public ActionTask(HostView tab, int i) {
        this.kind = i;
        this.tab = tab;
    }

    public final int kind;

    @Override
    public final Object invoke() {
        switch (kind) {
            case 1:
                TabInfo tabInfo = PageNavigator.pageStates.get(tab.anchorId);
                int currentTab = tabInfo != null ? tabInfo.tabIndex : 1;
                if (currentTab > 1) {
                    HostView host = tab;
                    MessageBuffer buffer = NativeBridge.newMessage(21L, host.anchorId);
                    buffer.writeLong(currentTab - 1);
                    NativeBridge.deliver(Looper.myLooper(), buffer.toBytes());
                }
                return Unit.INSTANCE;
            default:
                PageNavigator.popPage(tab, true);
                return Unit.INSTANCE;
        }
    }
}
