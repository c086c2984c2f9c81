/*
 * Wraps one byte array that is read from or written to a MessageBuffer as a single bytes field.
 */
package app.bridge;


public final class RawPayload {
    public byte[] data;

    public RawPayload() {
    }

    public RawPayload(MessageBuffer msgBuffer) {
        this.data = msgBuffer.readBytes();
    }

    public void write(MessageBuffer msgBuffer) {
        msgBuffer.writeBytes(this.data);
    }
}
