/*
 * Single-flag packet; writeTo appends the boolean to the given buffer.
 */
package app.bridge;


public final class FlagPacket {
    public boolean enabled;

    public void writeTo(MessageBuffer buffer) {
        buffer.writeBoolean(this.enabled);
    }
}
