/*
 * The release build's merged helpers that PageNavigator calls: v makes a corner of the given
 * family (0 rounded, 1 cut), p0 lets a window draw behind the system bars or not.
 */
package g1;

import android.graphics.RectF;
import android.view.Window;

import androidx.core.view.WindowCompat;

import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.RoundedCornerTreatment;
import com.google.android.material.shape.ShapePath;

public final class l_2 extends CornerTreatment {
    public final CornerTreatment shape;

    public l_2(CornerTreatment shape) {
        this.shape = shape;
    }

    public static l_2 v(int family) {
        return new l_2(family == 1 ? new CutCornerTreatment() : new RoundedCornerTreatment());
    }

    @Override
    public void getCornerPath(ShapePath path, float angle, float interpolation, RectF bounds, CornerSize size) {
        shape.getCornerPath(path, angle, interpolation, bounds, size);
    }

    public static void p0(Window window, boolean decorFitsSystemWindows) {
        WindowCompat.setDecorFitsSystemWindows(window, decorFitsSystemWindows);
    }
}
