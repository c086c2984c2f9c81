/*
 * Header record filled entirely from a MessageBuffer in its constructor, so the field defaults are
 * always overwritten.
 */
package app.bridge;


public final class MessageHeader {

    public boolean enabled = false;

    public String type = "";

    public long expiry = 0;

    public String name = "";

    public String target = "";

    public String value = "";

    public String source = "";

    public long timestamp = 0;

    public MessageHeader(MessageBuffer buffer) {
        // Read order is the wire layout: timestamp, five strings, the flag, then expiry. It
        // differs from the field order and must match the writer.
        this.timestamp = buffer.readLong();
        this.name = buffer.readString();
        this.type = buffer.readString();
        this.value = buffer.readString();
        this.source = buffer.readString();
        this.target = buffer.readString();
        this.enabled = buffer.readBoolean();
        this.expiry = buffer.readLong();
    }
}
