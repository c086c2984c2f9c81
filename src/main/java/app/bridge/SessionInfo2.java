/*
 * Decodes a session record from a MessageBuffer into fields that start at empty defaults, reading
 * the values in fixed wire order.
 */
package app.bridge;

import java.util.List;

import kotlin.collections.EmptyList;

public final class SessionInfo2 {
   public long startTime;
   public long sessionId;
   public List<String> tags;
   public String title;
   public long endTime;
   public String url;
   public String author;

   public SessionInfo2(MessageBuffer r) {
      super();
      this.sessionId = 0L;
      this.title = "";
      this.author = "";
      this.url = "";
      this.tags = EmptyList.INSTANCE;
      this.startTime = 0L;
      this.endTime = 0L;
      this.sessionId = r.readLong();
      // The second field is a string that is read only to advance past it, so later fields stay
      // aligned.
      r.readString();
      this.title = r.readString();
      this.author = r.readString();
      this.url = r.readString();
      this.tags = r.readList();
      this.startTime = r.readLong();
      this.endTime = r.readLong();
   }
}
