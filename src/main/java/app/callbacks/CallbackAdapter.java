/*
 * Two listeners of PageNavigator. For a SheetState: the insets of the sheet's window, system bars
 * and cutout in currentState and the keyboard in pendingState, then its pages are refreshed. For
 * a toolbar menu (DataBlock): a tapped item goes to native as message 56 with the menu's view id
 * and the item's id, its index in the menu.
 */
package app.callbacks;

import android.os.Looper;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import app.bridge.DataBlock;
import app.bridge.MessageBuffer;
import app.bridge.SheetState;
import app.nearby.NativeBridge;

public final class CallbackAdapter implements OnApplyWindowInsetsListener, Toolbar.OnMenuItemClickListener {
    public final Object owner;

    public CallbackAdapter(SheetState popup) {
        this.owner = popup;
    }

    public CallbackAdapter(DataBlock menu) {
        this.owner = menu;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        SheetState popup = (SheetState) owner;
        popup.currentState = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        popup.pendingState = insets.getInsets(WindowInsetsCompat.Type.ime());
        new androidx.activity.DeferredAction(15, popup).run();
        return insets;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        MessageBuffer m = NativeBridge.newMessage(56, ((DataBlock) owner).viewId);
        m.writeLong(item.getItemId());
        NativeBridge.send(Looper.myLooper(), m.toBytes());
        return true;
    }
}
