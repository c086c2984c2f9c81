/*
 * Mutable font description whose fields match the family, weight, size and italic inputs of
 * FontCache.getPaint.
 */
package app.bridge;

public final class TextStyle {
    public String family;
    public long weight;
    public double size;
    public boolean italic;

    public TextStyle(MessageBuffer m) {
        this.family = m.readString();
        this.size = m.readDouble();
        this.weight = m.readLong();
        this.italic = m.readBoolean();
    }
}
