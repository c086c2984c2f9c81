/*
 * Holds a scale factor and two flags, written in field order as one double then two booleans.
 */
package app.bridge;


public final class ScaleState {
    public double scale;
    public boolean enabled;
    public boolean active;


    public final void write(MessageBuffer msgBuffer) {
        msgBuffer.writeDouble(this.scale);
        msgBuffer.writeBool(this.enabled);
        msgBuffer.writeBool(this.active);
    }
}
