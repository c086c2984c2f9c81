/*
 * The reply of getClipboardText: the text, and whether the clipboard held any.
 */
package clipboard;

import app.bridge.MessageBuffer;

public final class ClipText {
    public String text = "";
    public boolean present;

    public void writeTo(MessageBuffer m) {
        m.writeString(text);
        m.writeBoolean(present);
    }
}
