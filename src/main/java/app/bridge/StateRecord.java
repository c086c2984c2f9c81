/*
 * Serializes state into a MessageBuffer as enabled, seq, flagged, a constant false, active and
 * scale, so a reader must consume all six values in that order.
 */
package app.bridge;


public final class StateRecord {
    public double scale;
    public long seq;
    public boolean enabled;
    public boolean flagged;
    public boolean active;

    public final void write(MessageBuffer buffer) {
        buffer.writeBoolean(this.enabled);
        buffer.writeLong(this.seq);
        buffer.writeBoolean(this.flagged);
        buffer.writeBoolean(false);
        buffer.writeBoolean(this.active);
        buffer.writeDouble(this.scale);
    }
}
