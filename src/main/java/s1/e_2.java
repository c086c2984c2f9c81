/*
 * The release build's name for Material's bottom sheet drag handle.
 */
package s1;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDragHandleView;

public final class e_2 extends BottomSheetDragHandleView {
    public e_2(Context context) {
        super(context);
    }
}
