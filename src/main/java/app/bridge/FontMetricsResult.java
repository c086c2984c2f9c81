/*
 * The reply of measureFont: a font's metrics, written to a MessageBuffer as six doubles.
 */
package app.bridge;


/** Six doubles, written to a message buffer in field order. */
public final class FontMetricsResult {
    public double ascent;
    public double descent;
    public double xHeight;
    public double underlinePosition;
    public double underlineThickness;
    public double strikeThroughPosition;

    public final void writeTo(final MessageBuffer buf) {
        // The order is the wire layout, so reordering these calls changes what the reader decodes.
        buf.writeDouble(ascent);
        buf.writeDouble(descent);
        buf.writeDouble(xHeight);
        buf.writeDouble(underlinePosition);
        buf.writeDouble(underlineThickness);
        buf.writeDouble(strikeThroughPosition);
    }
}
