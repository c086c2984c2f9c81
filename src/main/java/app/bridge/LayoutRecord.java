/*
 * Plain record filled from a MessageBuffer when it is constructed. Its parentId is what
 * PopupDismissHandler sends back with a menu selection.
 */
package app.bridge;


/**
 * Two ids, two sizes and a byte payload, read from a message buffer in order.
 */
public final class LayoutRecord {
    public long id;
    public long parentId;
    public double width;
    public double height;
    public byte[] data;

    public LayoutRecord(final MessageBuffer buffer) {
        this.id = 0L;
        this.parentId = 0L;
        this.width = 0.0;
        this.height = 0.0;
        this.data = new byte[0];
        // The defaults above are replaced in exactly this order, which has to match the order the
        // writer used.
        this.id = buffer.readLong();
        this.parentId = buffer.readLong();
        this.width = buffer.readDouble();
        this.height = buffer.readDouble();
        this.data = buffer.readBytes();
    }
}
