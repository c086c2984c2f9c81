/*
 * Pair of longs read from a MessageBuffer, start then end. Every index value reads the same two
 * fields in the same order.
 */
package app.bridge;


public final class RangePacket {

    public final long start;

    public final long end;

    public RangePacket(MessageBuffer buffer, int index) {
        switch (index) {
            case 1:
                this.start = buffer.readLong();
                this.end = buffer.readLong();
                return;
            case 2:
            default:
                this.start = buffer.readLong();
                this.end = buffer.readLong();
                return;
        }
    }
}
