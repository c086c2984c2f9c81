/*
 * Creates an Android Magnifier for an InputSurfaceView; prepare does nothing.
 */
package app.bridge;

import android.widget.Magnifier;

public abstract class MagnifierUtils {
   public static Magnifier createMagnifier(InnerWebView view) {
      return new Magnifier(view);
   }

   public static void prepare() {
   }
}
