/*
 * Decodes a request to present a created view as a bottom sheet: the view id, a counted list of
 * detent fractions, the fit-to-contents and skip-collapsed flags, then the top corner radius in dp
 * (SheetState's peekHeight).
 */
package app.bridge;


public final class SheetRecord {
    public long id = 0;
    public double[] detents = new double[0];
    public boolean fitToContents = false;
    public boolean skipCollapsed = false;
    public double peekHeight = 0;

    public SheetRecord(MessageBuffer buffer) {
        this.id = buffer.readLong();
        this.detents = new double[(int) buffer.readCount()];
        for (int index = 0; index < this.detents.length; ++index) {
            this.detents[index] = buffer.readDouble();
        }
        this.fitToContents = buffer.readBoolean();
        this.skipCollapsed = buffer.readBoolean();
        this.peekHeight = buffer.readDouble();
    }
}
