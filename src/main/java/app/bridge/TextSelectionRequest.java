/*
 * A request to start text selection, decoded from a MessageBuffer: the input view's id, the start
 * point and the names of the menu's actions, read in that fixed order, which must match the
 * writer.
 */
package app.bridge;

import java.util.List;

import kotlin.collections.EmptyList;

public final class TextSelectionRequest {
   public long viewId;
   public double startX;
   public double startY;
   public List actions;

   public TextSelectionRequest(MessageBuffer r) {
      super();
      this.viewId = 0L;
      this.startX = 0.0;
      this.startY = 0.0;
      this.actions = EmptyList.INSTANCE;
      this.viewId = r.readLong();
      this.startX = r.readDouble();
      this.startY = r.readDouble();
      this.actions = r.readList();
   }
}
