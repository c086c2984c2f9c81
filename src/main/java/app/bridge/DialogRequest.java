/*
 * Decodes a dialog request from a MessageBuffer into fields that start at empty defaults, reading
 * the values in fixed wire order: the id, the title, the message and its detail, the buttons, and
 * the indices of the default and the cancel button.
 */
package app.bridge;

import java.util.List;

import kotlin.collections.EmptyList;

public final class DialogRequest {
   public long defaultIndex;
   public long id;
   public List<String> buttons;
   public String title;
   public long cancelIndex;
   public String detail;
   public String message;

   public DialogRequest(MessageBuffer r) {
      super();
      this.id = 0L;
      this.title = "";
      this.message = "";
      this.detail = "";
      this.buttons = EmptyList.INSTANCE;
      this.defaultIndex = 0L;
      this.cancelIndex = 0L;
      this.id = r.readLong();
      // The second field is a string that is read only to advance past it, so later fields stay
      // aligned.
      r.readString();
      this.title = r.readString();
      this.message = r.readString();
      this.detail = r.readString();
      this.buttons = r.readList();
      this.defaultIndex = r.readLong();
      this.cancelIndex = r.readLong();
   }
}
