/*
 * Decodes a frame record from a MessageBuffer: a long timestamp, two doubles and a list, read in
 * that fixed order, which must match the writer.
 */
package app.bridge;

import java.util.List;

import kotlin.collections.EmptyList;

public final class FrameStats {
   public long timestamp;
   public double startX;
   public double startY;
   public List items;

   public FrameStats(MessageBuffer r) {
      super();
      this.timestamp = 0L;
      this.startX = 0.0;
      this.startY = 0.0;
      this.items = EmptyList.INSTANCE;
      this.timestamp = r.readLong();
      this.startX = r.readDouble();
      this.startY = r.readDouble();
      this.items = r.readList();
   }
}
