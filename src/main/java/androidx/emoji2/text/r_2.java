/*
 * A record of one string, both ways: a request that carries a value (a theme mode, a path, a
 * haptic kind) and a reply whose string is empty on success and the error otherwise.
 */
package androidx.emoji2.text;

import app.bridge.MessageBuffer;

public final class r_2 {
    public String b = "";

    public r_2(int kind) {
    }

    public r_2(MessageBuffer m) {
        this.b = m.readString();
    }

    public void writeTo(MessageBuffer m) {
        m.writeString(b);
    }
}
