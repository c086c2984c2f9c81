/*
 * Holds six matrix coefficients and serializes them into a MessageBuffer.
 */
package app.bridge;


/** Six doubles, written to a message buffer in field order. */
public final class Matrix2 {
    public double matrixA;
    public double matrixB;
    public double matrixC;
    public double matrixD;
    public double matrixE;
    public double matrixF;

    public final void writeTo(final MessageBuffer buf) {
        // The order A to F is the wire layout, so reordering these calls changes what the reader
        // decodes.
        buf.writeDouble(matrixA);
        buf.writeDouble(matrixB);
        buf.writeDouble(matrixC);
        buf.writeDouble(matrixD);
        buf.writeDouble(matrixE);
        buf.writeDouble(matrixF);
    }
}
