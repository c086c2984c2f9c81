/*
 * Runnable posted for a NativeTextInputView. Kind 0 runs the view's pending actions; any other
 * kind moves its SurfaceView on top with a new pixel format.
 */
package app.bridge;

import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class DelayedAction implements Runnable {
   public final int kind;
   public final NativeTextInputView owner;

   public DelayedAction(NativeTextInputView owner, int kind) {
      super();
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final void run() {
      int action = this.kind;
      NativeTextInputView view = this.owner;
      switch(action) {
      case 0:
         view.runPendingActions();
         return;
      default:
         SurfaceView surface = view.textView;
         surface.setZOrderOnTop(true);
         surface.getHolder().setFormat(-3);
         ViewGroup container = view.container;
         // Removing and re-adding the surface re-attaches it so the z-order and format set above
         // apply, with layout params that fill the container.
         container.removeView(surface);
         container.addView(surface, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      }
   }
}
