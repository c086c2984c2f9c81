/*
 * Passes display changes on to the owning NativeTextInputView so it can update its refresh rate;
 * added and removed displays are ignored.
 */
package app.bridge;

import android.hardware.display.DisplayManager;
import android.view.Display;

public final class DisplayChangeListener implements DisplayManager.DisplayListener {

    public final NativeTextInputView owner;

    public DisplayChangeListener(NativeTextInputView nativeTextInputView) {
        this.owner = nativeTextInputView;
    }

    @Override // android.hardware.display.DisplayManager.DisplayListener
    public final void onDisplayAdded(int i) {
    }

    @Override // android.hardware.display.DisplayManager.DisplayListener
    public final void onDisplayRemoved(int i) {
    }

    @Override // android.hardware.display.DisplayManager.DisplayListener
    public final void onDisplayChanged(int i) {
        // Nothing happens while no native window exists.
        if (this.owner.nativeWindow == 0) {
            return;
        }
        Display display = this.owner.textView.getDisplay();
        // Only a change to the display now showing textView triggers an update; getDisplay returns
        // null while detached, which skips it.
        if (display != null && i == display.getDisplayId()) {
            NativeTextInputView.updateRefreshRate(this.owner, false);
        }
    }
}
