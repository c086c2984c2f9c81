/*
 * Phantom reference queued on Native.collected after its referent is collected, keeping the native
 * handle for whoever polls the queue.
 */
package app.bridge;

import dev.mygo.Native;

import java.lang.ref.PhantomReference;

public final class NativeRef extends PhantomReference {
   public final long handle;

   public NativeRef(Object referent, long handle) {
      super(referent, Native.collected);
      this.handle = handle;
   }
}
