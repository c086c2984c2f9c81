/*
 * The reply of loadSecret: the bytes, whether they were found, and an error or "".
 */
package app.bridge;

public final class SecretResult {
    public byte[] data = new byte[0];
    public boolean found;
    public String error = "";

    public void writeTo(MessageBuffer m) {
        m.writeBytes(data);
        m.writeBoolean(found);
        m.writeString(error);
    }
}
