/*
 * What answers a sheet's back gestures: its BottomSheetBehavior.
 */
package b2;

import com.google.android.material.motion.MaterialBackHandler;

public final class SheetConfig {
    public final MaterialBackHandler handler;

    public SheetConfig(MaterialBackHandler handler) {
        this.handler = handler;
    }
}
