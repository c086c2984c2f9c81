/*
 * A Choreographer frame callback whose behavior depends on kind. Kind 0 tells the native side that
 * a text input view's frame arrived, and kind 1 runs a Runnable. Any other kind schedules a
 * ResourceInstaller on the main thread after a random delay.
 */
package app.bridge;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import androidx.profileinstaller.ProfileInstallerInitializer;

import app.nearby.NativeBridge;


import java.util.Random;

public final class FrameTask implements Choreographer.FrameCallback {
   public final int kind;
   public final Object payload;

   public FrameTask(int kind, Object payload) {
      super();
      this.kind = kind;
      this.payload = payload;
   }

   @Override
   public final void doFrame(long frameTimeNanos) {
      switch(this.kind) {
      case 0:
         NativeTextInputView v = (NativeTextInputView)this.payload;
         // Clearing the flag first lets the view schedule another frame callback.
         v.frameScheduled = false;
         long viewId = v.viewId;
         MessageBuffer msg = new MessageBuffer();
         msg.writeTag(44L);
         msg.writeLong(viewId);
         byte[] bytes = msg.toByteArray();
         NativeBridge.send(Looper.myLooper(), bytes);
         return;
      case 1:
         ((Runnable)this.payload).run();
         return;
      default:
         Context context = (Context)this.payload;
         Handler boot;
         if (Build.VERSION.SDK_INT >= 28) {
            boot = Handler.createAsync(Looper.getMainLooper());
         } else {
            boot = new Handler(Looper.getMainLooper());
         }

         // Math.max(1000, 1) is 1000, so the delay falls between 5000 and 5999 ms.
         int delay = 5000 + (new Random()).nextInt(Math.max(1000, 1));
         boot.postDelayed(new ResourceInstaller(context, 1), (long)delay);
      }
   }

   /**
    * The initializer argument is ignored, and kind 2 always takes the default branch.
    */
   public FrameTask(ProfileInstallerInitializer initializer, Context context) {
      this.kind = 2;
      this.payload = context;
   }
}
