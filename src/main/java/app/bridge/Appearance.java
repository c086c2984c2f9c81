/*
 * The reply of getAppearance, serialized into a MessageBuffer as dark, accentColor, reduceMotion,
 * a constant false, highContrast and fontScale, so a reader must consume all six values in that
 * order.
 */
package app.bridge;


public final class Appearance {
    public double fontScale;
    public long accentColor;
    public boolean dark;
    public boolean reduceMotion;
    public boolean highContrast;

    public final void write(MessageBuffer buffer) {
        buffer.writeBoolean(this.dark);
        buffer.writeLong(this.accentColor);
        buffer.writeBoolean(this.reduceMotion);
        buffer.writeBoolean(false);
        buffer.writeBoolean(this.highContrast);
        buffer.writeDouble(this.fontScale);
    }
}
