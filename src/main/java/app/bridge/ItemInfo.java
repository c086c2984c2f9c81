/*
 * A measureText request: the font's family, size, weight, italic and kerning flags, and the texts
 * to measure.
 */
package app.bridge;

import java.util.List;

public final class ItemInfo {
   public double size;
   public String family;
   public boolean italic;
   public long weight;
   public boolean disableKerning;
   public List texts;

   public ItemInfo(MessageBuffer m) {
      this.family = m.readString();
      this.size = m.readDouble();
      this.weight = m.readLong();
      this.italic = m.readBoolean();
      this.disableKerning = m.readBoolean();
      this.texts = m.readList();
   }
}
