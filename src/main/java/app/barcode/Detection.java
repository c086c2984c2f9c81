/*
 * Immutable record of one barcode detection, fixed at construction: the source bit matrix, the
 * located points, a mirrored flag, and the row and column counts.
 */
package app.barcode;

import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

public final class Detection {
    public final BitMatrix source;
    public final ResultPoint[] points;
    public final boolean mirrored;
    public final int rows;
    public final int columns;

    public Detection(BitMatrix source, ResultPoint[] points, boolean mirrored, int rows, int columns) {
        this.source = source;
        this.points = points;
        this.mirrored = mirrored;
        this.rows = rows;
        this.columns = columns;
    }

}
