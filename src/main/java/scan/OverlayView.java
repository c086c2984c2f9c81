/*
 * The scanner's viewfinder: dims the screen outside a centred square framing area (70 % of the
 * width), draws its corners in the accent colour, a scan line that scanAnimator moves down the
 * square until resultFound, and the hint text under it.
 */
package scan;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

public final class OverlayView extends View {
    public final int accentColor;
    public final String hint;
    /**
     * Runs from 0 to 1 in 2000 ms and repeats without end. Each frame invalidates the view, so
     * onDraw reads the current value to place the scan line.
     */
    public final ValueAnimator scanAnimator = ValueAnimator.ofFloat(0f, 1f);
    public boolean resultFound;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public OverlayView(Context context, int accentColor, String hint) {
        super(context);
        this.accentColor = accentColor;
        this.hint = hint;
        scanAnimator.setDuration(2000L);
        scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scanAnimator.addUpdateListener(animation -> invalidate());
        // The animation starts at construction rather than on attach, and onDetachedFromWindow
        // cancels it.
        scanAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        // The side is truncated to an int. With a 1080 by 1920 view, side is 756, left is 162 and
        // top is (1920 - 756) / 2 = 582, so the square is centred both ways.
        int side = (int) (w * 0.7f);
        float left = (w - side) / 2f, top = (h - side) / 2f, right = left + side, bottom = top + side;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        // The rows above and below span the full width. The left and right strips span only from
        // top to bottom, so no area is dimmed twice with the translucent black.
        canvas.drawRect(0, 0, w, top, paint);
        canvas.drawRect(0, bottom, w, h, paint);
        canvas.drawRect(0, top, left, bottom, paint);
        canvas.drawRect(right, top, w, bottom, paint);
        float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, getResources().getDisplayMetrics());
        // Both sizes scale with density: at a density of 3, each corner arm is 72 px long and 12
        // px thick.
        float arm = 24 * dp, stroke = 4 * dp;
        paint.setColor(accentColor);
        // Each corner is two bars, one horizontal and one vertical, that overlap at the corner
        // point.
        canvas.drawRect(left, top, left + arm, top + stroke, paint);
        canvas.drawRect(left, top, left + stroke, top + arm, paint);
        canvas.drawRect(right - arm, top, right, top + stroke, paint);
        canvas.drawRect(right - stroke, top, right, top + arm, paint);
        canvas.drawRect(left, bottom - stroke, left + arm, bottom, paint);
        canvas.drawRect(left, bottom - arm, left + stroke, bottom, paint);
        canvas.drawRect(right - arm, bottom - stroke, right, bottom, paint);
        canvas.drawRect(right - stroke, bottom - arm, right, bottom, paint);
        if (!resultFound) {
            // The line falls from the top of the square toward its bottom. A value of 0.5 with a
            // side of 756 puts it at top + 378. It is inset by the stroke at both ends and drawn
            // in the accent colour still set on the paint.
            float y = top + side * (Float) scanAnimator.getAnimatedValue();
            canvas.drawRect(left + stroke, y, right - stroke, y + 2 * dp, paint);
        }
        paint.setColor(0xffffffff);
        paint.setTextSize(15 * dp);
        paint.setTextAlign(Paint.Align.CENTER);
        // The hint's baseline sits 36 dp below the square, centred on the view's width.
        canvas.drawText(hint, w / 2f, bottom + 36 * dp, paint);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this, the infinite animator would keep invalidating a view that is no longer
        // attached.
        scanAnimator.cancel();
        super.onDetachedFromWindow();
    }
}
