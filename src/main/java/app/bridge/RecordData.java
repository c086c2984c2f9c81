/*
 * Decodes one record from a MessageBuffer, with the layout chosen by kind. Both layouts start with
 * a long handle, a path and a MIME type, and they differ in how the value is read and in what
 * follows it.
 */
package app.bridge;

import kotlin.collections.EmptyList;

public final class RecordData {
    public long handle;
    public String path;
    public String mimeType;
    public Object value;

    public RecordData(MessageBuffer buffer, int kind) {
        // Kind 1 reads a general value and then two doubles, which are read only to move the
        // buffer past them. Every other kind reads the value as a string. Fields get defaults
        // first and are then overwritten in read order, which must match the order the sender
        // writes them.
        switch (kind) {
            case 1:
                handle = 0;
                path = "";
                mimeType = "";
                value = EmptyList.INSTANCE;
                handle = buffer.readLong();
                path = buffer.readString();
                mimeType = buffer.readString();
                value = buffer.readValue();
                buffer.readDouble();
                buffer.readDouble();
                return;
            default:
                handle = 0;
                path = "";
                mimeType = "";
                value = "";
                handle = buffer.readLong();
                path = buffer.readString();
                mimeType = buffer.readString();
                value = buffer.readString();
                return;
        }
    }
}
