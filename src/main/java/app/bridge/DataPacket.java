/*
 * An addTab request read from a MessageBuffer in a fixed order: the tab bar's id, the view's id,
 * the title, one skipped string, then the icon's bytes.
 */
package app.bridge;


public final class DataPacket {

    public long tabBarId = 0;

    public long viewId = 0;

    public String title = "";

    public byte[] icon = new byte[0];

    public DataPacket(MessageBuffer buffer) {
        super();
        this.tabBarId = buffer.readLong();
        this.viewId = buffer.readLong();
        this.title = buffer.readString();
        // the next string is read and discarded
        buffer.readString();
        this.icon = buffer.readBytes();
    }
}
