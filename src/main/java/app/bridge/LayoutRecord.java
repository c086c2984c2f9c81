/*
 * A context menu request filled from a MessageBuffer when it is constructed: the input view's id,
 * the reply id that PopupDismissHandler sends back with a menu selection, the point, and the
 * menu's items.
 */
package app.bridge;


/**
 * Two ids, two sizes and a byte payload, read from a message buffer in order.
 */
public final class LayoutRecord {
    public long viewId;
    public long replyId;
    public double x;
    public double y;
    public byte[] items;

    public LayoutRecord(final MessageBuffer buffer) {
        this.viewId = 0L;
        this.replyId = 0L;
        this.x = 0.0;
        this.y = 0.0;
        this.items = new byte[0];
        // The defaults above are replaced in exactly this order, which has to match the order the
        // writer used.
        this.viewId = buffer.readLong();
        this.replyId = buffer.readLong();
        this.x = buffer.readDouble();
        this.y = buffer.readDouble();
        this.items = buffer.readBytes();
    }
}
