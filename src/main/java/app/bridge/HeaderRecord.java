/*
 * Decodes an addPageToTabs request from a MessageBuffer in a fixed order: the source view's id and
 * the new view's id as longs, the page title, then the animated and collapsed flags.
 */
package app.bridge;


public final class HeaderRecord {
    public long viewId = 0;
    public long newViewId = 0;
    public String title = "";
    public boolean animated = false;
    public boolean collapsed = false;

    public HeaderRecord(MessageBuffer buffer) {
        this.viewId = buffer.readLong();
        this.newViewId = buffer.readLong();
        this.title = buffer.readString();
        this.animated = buffer.readBoolean();
        this.collapsed = buffer.readBoolean();
    }
}
