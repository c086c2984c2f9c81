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
}
