/*
 * The sheet's background: Material's shape drawable, with o setting its fill colour and the
 * shape taken from an n_2.
 */
package h2;

import android.content.res.ColorStateList;

import com.google.android.material.shape.MaterialShapeDrawable;

public final class j_2 extends MaterialShapeDrawable {
    public void o(ColorStateList color) {
        setFillColor(color);
    }

    public void setShapeAppearanceModel(n_2 model) {
        setShapeAppearanceModel(model.build());
    }
}
