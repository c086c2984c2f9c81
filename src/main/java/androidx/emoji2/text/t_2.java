/*
 * The request to save a secret: service, account and the bytes to keep.
 */
package androidx.emoji2.text;

import app.bridge.MessageBuffer;

public final class t_2 {
    public String b;
    public String c;
    public Object d;

    public t_2(MessageBuffer m) {
        this.b = m.readString();
        this.c = m.readString();
        this.d = m.readBytes();
    }
}
