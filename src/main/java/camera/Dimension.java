/*
 * The scanner's name for a framing size in pixels.
 */
package camera;

import com.journeyapps.barcodescanner.Size;

public final class Dimension extends Size {
    public Dimension(int width, int height) {
        super(width, height);
    }
}
