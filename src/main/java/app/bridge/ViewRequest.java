/*
 * A request to create a view, decoded from a MessageBuffer into public fields; the constructor
 * overwrites the default field values. It holds the view's id, whether it is a native text input,
 * its colour, the web view's settings, the parent id, and a registered view's url and arguments.
 */
package app.bridge;

import java.util.List;

import kotlin.collections.EmptyList;

public final class ViewRequest {
    public long id = 0;
    public boolean textInput = false;
    public long color = 0;
    public boolean hasColor = false;
    public List allowedOrigins = EmptyList.INSTANCE;
    public List<String> scripts = EmptyList.INSTANCE;
    public List<String> scriptFlags = EmptyList.INSTANCE;
    public String userAgent = "";
    public String userAgentSuffix = "";
    public boolean debuggable = false;
    public boolean autoplay = false;
    public boolean zoomable = false;
    public boolean nonInteractive = false;
    public boolean overlay = false;
    public long parentId = 0;
    public String url = "";
    public String viewArgs = "";

    /**
     * Reads run in a fixed order, so each field's position comes from this sequence alone. The two
     * discarded booleans must still be read, or every later field decodes from the wrong bytes.
     * Dropping the read after textInput, for example, would make color start one bool too early.
     */
    public ViewRequest(MessageBuffer msgBuffer) {
        this.id = msgBuffer.readLong();
        this.textInput = msgBuffer.readBool();
        // unused flag
        msgBuffer.readBool();
        this.color = msgBuffer.readLong();
        this.hasColor = msgBuffer.readBool();
        this.allowedOrigins = msgBuffer.readList();
        this.scripts = msgBuffer.readList();
        this.scriptFlags = msgBuffer.readList();
        this.userAgent = msgBuffer.readString();
        this.userAgentSuffix = msgBuffer.readString();
        this.debuggable = msgBuffer.readBool();
        this.autoplay = msgBuffer.readBool();
        // unused flag
        msgBuffer.readBool();
        this.zoomable = msgBuffer.readBool();
        this.nonInteractive = msgBuffer.readBool();
        this.overlay = msgBuffer.readBool();
        this.parentId = msgBuffer.readLong();
        this.url = msgBuffer.readString();
        this.viewArgs = msgBuffer.readString();
    }
}
