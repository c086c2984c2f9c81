/*
 * Keeps a measured toolbar at least as tall as its minimum height plus its vertical padding. With
 * a minimum of 56 and padding of 8 at top and bottom, a measured height of 60 is raised toward 72,
 * limited by resolveSize to the parent's spec.
 */
package app.bridge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.appbar.MaterialToolbar;

public final class AdjustingToolbar extends MaterialToolbar {
    public AdjustingToolbar(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int minHeight = getMinimumHeight() + getPaddingTop() + getPaddingBottom();
        int currentHeight = getMeasuredHeight();
        // A measured height of 0 is left alone, so a toolbar that measures to nothing stays that
        // way.
        if (1 <= currentHeight && currentHeight < minHeight) {
            int width = getMeasuredWidth();
            int resolvedHeight = View.resolveSize(minHeight, heightMeasureSpec);
            setMeasuredDimension(width, resolvedHeight);
        }
    }
}
