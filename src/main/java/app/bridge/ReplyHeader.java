/*
 * A request naming a view by its id with one string: a page title, or a pointer icon's name.
 */
package app.bridge;

public final class ReplyHeader {
    public long id;
    public String text;

    public ReplyHeader(MessageBuffer m) {
        this.id = m.readLong();
        this.text = m.readString();
    }
}
