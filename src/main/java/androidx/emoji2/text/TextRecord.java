/*
 * A record of one string, both ways: a request that carries a value (a theme mode, a path, a
 * haptic kind) and a reply whose string is empty on success and the error otherwise.
 */
package androidx.emoji2.text;

import app.bridge.MessageBuffer;

public final class TextRecord {
    public String text = "";

    public TextRecord(int kind) {
    }

    public TextRecord(MessageBuffer m) {
        this.text = m.readString();
    }

    public void writeTo(MessageBuffer m) {
        m.writeString(text);
    }
}
