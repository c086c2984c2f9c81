/*
 * Holds back drawing of a view's tree until AppBridge.ready becomes true or the uptime deadline
 * passes. Returning false cancels the current draw, and once either condition holds the listener
 * unregisters itself and allows drawing.
 */
package app.bridge;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

public final class PreDrawWaiter implements ViewTreeObserver.OnPreDrawListener {
   public final long deadlineMillis;
   public final View target;

   public PreDrawWaiter(long deadlineMillis, View target) {
      super();
      this.deadlineMillis = deadlineMillis;
      this.target = target;
   }

   @Override
   public final boolean onPreDraw() {
      if (AppBridge.ready || SystemClock.uptimeMillis() >= this.deadlineMillis) {
         this.target.getViewTreeObserver().removeOnPreDrawListener((ViewTreeObserver.OnPreDrawListener)this);
         return true;
      } else {
         return false;
      }
   }
}
