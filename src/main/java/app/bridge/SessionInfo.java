/*
 * Decodes one record from a MessageBuffer into public fields; the constructor overwrites the
 * default field values.
 */
package app.bridge;

import java.util.List;

import kotlin.collections.EmptyList;

public final class SessionInfo {
    public long createdAt = 0;
    public boolean flagged = false;
    public long sizeBytes = 0;
    public boolean enabled = false;
    public List tags = EmptyList.INSTANCE;
    public List<String> items = EmptyList.INSTANCE;
    public List<String> extras = EmptyList.INSTANCE;
    public String title = "";
    public String summary = "";
    public boolean pinned = false;
    public boolean hidden = false;
    public boolean locked = false;
    public boolean starred = false;
    public boolean archived = false;
    public long updatedAt = 0;
    public String url = "";
    public String label = "";

    /**
     * Reads run in a fixed order, so each field's position comes from this sequence alone. The two
     * discarded booleans must still be read, or every later field decodes from the wrong bytes.
     * Dropping the read after flagged, for example, would make sizeBytes start one bool too early.
     */
    public SessionInfo(MessageBuffer msgBuffer) {
        this.createdAt = msgBuffer.readLong();
        this.flagged = msgBuffer.readBool();
        // unused flag
        msgBuffer.readBool();
        this.sizeBytes = msgBuffer.readLong();
        this.enabled = msgBuffer.readBool();
        this.tags = msgBuffer.readList();
        this.items = msgBuffer.readList();
        this.extras = msgBuffer.readList();
        this.title = msgBuffer.readString();
        this.summary = msgBuffer.readString();
        this.pinned = msgBuffer.readBool();
        this.hidden = msgBuffer.readBool();
        // unused flag
        msgBuffer.readBool();
        this.locked = msgBuffer.readBool();
        this.starred = msgBuffer.readBool();
        this.archived = msgBuffer.readBool();
        this.updatedAt = msgBuffer.readLong();
        this.url = msgBuffer.readString();
        this.label = msgBuffer.readString();
    }
}
