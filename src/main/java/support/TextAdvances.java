/*
 * The reply of measureText: one advance per string, as a count then the doubles.
 */
package support;

import app.bridge.MessageBuffer;

public final class TextAdvances {
    public double[] values = new double[0];

    public TextAdvances(int kind, boolean unused) {
    }

    public void writeTo(MessageBuffer m) {
        m.writeLong(values.length);
        for (double v : values) {
            m.writeDouble(v);
        }
    }
}
