/*
 * A notification request, filled entirely from a MessageBuffer in its constructor, so the field
 * defaults are always overwritten: the reply id, the tag, the title, the sub text, the text, the
 * group, the silent flag and the level (1 posts it quietly on the passive channel).
 */
package app.bridge;


public final class NotificationRequest {

    public boolean silent = false;

    public String title = "";

    public long level = 0;

    public String tag = "";

    public String group = "";

    public String subText = "";

    public String text = "";

    public long id = 0;

    public NotificationRequest(MessageBuffer buffer) {
        // Read order is the wire layout: id, five strings, the flag, then level. It
        // differs from the field order and must match the writer.
        this.id = buffer.readLong();
        this.tag = buffer.readString();
        this.title = buffer.readString();
        this.subText = buffer.readString();
        this.text = buffer.readString();
        this.group = buffer.readString();
        this.silent = buffer.readBoolean();
        this.level = buffer.readLong();
    }
}
