/*
 * A shape as PageNavigator fills it in: corners a, b, c, d (top left, top right, bottom right,
 * bottom left), their sizes e to h in the same order, and edges i to l (top, right, bottom, left).
 */
package h2;

import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.EdgeTreatment;
import com.google.android.material.shape.ShapeAppearanceModel;

public final class n_2 {
    public CornerTreatment a, b, c, d;
    public CornerSize e, f, g, h;
    public EdgeTreatment i, j, k, l;

    public n_2(int kind) {
    }

    public ShapeAppearanceModel build() {
        return ShapeAppearanceModel.builder()
            .setTopLeftCorner(a).setTopRightCorner(b).setBottomRightCorner(c).setBottomLeftCorner(d)
            .setTopLeftCornerSize(e).setTopRightCornerSize(f).setBottomRightCornerSize(g).setBottomLeftCornerSize(h)
            .setTopEdge(i).setRightEdge(j).setBottomEdge(k).setLeftEdge(l)
            .build();
    }
}
