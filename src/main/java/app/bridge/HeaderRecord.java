/*
 * Decodes one header entry from a MessageBuffer in a fixed order: offset and length as longs, the
 * name string, then the hidden and locked flags.
 */
package app.bridge;


public final class HeaderRecord {
    public long offset = 0;
    public long length = 0;
    public String name = "";
    public boolean hidden = false;
    public boolean locked = false;

    public HeaderRecord(MessageBuffer buffer) {
        this.offset = buffer.readLong();
        this.length = buffer.readLong();
        this.name = buffer.readString();
        this.hidden = buffer.readBoolean();
        this.locked = buffer.readBoolean();
    }
}
