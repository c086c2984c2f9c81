/*
 * The release build's name for Material's fixed corner size in pixels.
 */
package h2;

import android.graphics.RectF;

import com.google.android.material.shape.CornerSize;

public final class a_2 implements CornerSize {
    public final float size;

    public a_2(float size) {
        this.size = size;
    }

    @Override
    public float getCornerSize(RectF bounds) {
        return size;
    }
}
