/*
 * Packet read from a MessageBuffer in a fixed order: offset, length, label, one skipped string,
 * then the byte payload.
 */
package app.bridge;


public final class DataPacket {

    public long offset = 0;

    public long length = 0;

    public String label = "";

    public byte[] payload = new byte[0];

    public DataPacket(MessageBuffer buffer) {
        super();
        this.offset = buffer.readLong();
        this.length = buffer.readLong();
        this.label = buffer.readString();
        // the next string is read and discarded
        buffer.readString();
        this.payload = buffer.readBytes();
    }
}
