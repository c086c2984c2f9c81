/*
 * Plain mutable holder of one item's fields, with no behavior.
 */
package app.bridge;

import java.util.List;

public final class ItemInfo {
   public double weight;
   public String title;
   public boolean enabled;
   public long timeMillis;
   public boolean pinned;
   public List children;

   public ItemInfo(MessageBuffer m) {
      this.title = m.readString();
      this.weight = m.readDouble();
      this.timeMillis = m.readLong();
      this.enabled = m.readBoolean();
      this.pinned = m.readBoolean();
      this.children = m.readList();
   }
}
