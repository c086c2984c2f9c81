/*
 * Computes where a native-drawn anchor view sits and how far system insets, or the insets of the
 * sheet dialog hosting it, overlap its edges. It then reports the size and overlaps to the native
 * side. Subclasses supply the anchor view and react to state changes. refresh calls pushState,
 * which measures the view, calls computeOffsets unless an owner input view is set, converts pixels
 * to density-independent units and sends the result. Offsets are measured against the sheet
 * dialog's decor view when the anchor id maps to a sheet in PageNavigator, otherwise against
 * AppBridge's root layout, and a repeated identical measurement is sent only once.
 */
package app.bridge;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;

import app.nearby.NativeBridge;


import androidx.core.graphics.Insets;

import java.util.Arrays;

public abstract class HostView {
   /**
    * Key used to find the hosting sheet in PageNavigator's maps and to address messages to the
    * native side.
    */
   public final long anchorId;
   public final Context context;
   public NativeTextInputView owner;
   public int color;
   /**
    * Last eight values sent by pushState; null until the first send, and compared element by
    * element to suppress duplicate messages.
    */
   public double[] lastScale;

   public HostView(Context context, long anchorId) {
      super();
      this.context = context;
      this.anchorId = anchorId;
   }

   public abstract void onStateChanged(int state);

   public void onReset() {
   }

   /**
    * Returns five non-negative pixel overlaps in the order top, left, bottom, right, then bottom
    * against the pending or default insets. Each is how far the inset reaches past the anchor's
    * edge on that side, clamped at 0, and all are zero when the hosting sheet has no laid-out
    * window.
    */
   public final int[] computeOffsets() {
      int[] insets = null;
      // A sheet is found directly by anchor id, or through the page stack with that id when that
      // stack has an entry in hiddenStacks.
      SheetState chromeState = PageNavigator.sheetsByKey.get(this.anchorId);
      if (chromeState == null) {
         PageHost stackHost = PageNavigator.stacks.get(this.anchorId);
         if (stackHost != null) {
            chromeState = (SheetState)PageNavigator.hiddenStacks.get(stackHost);
         }
      }

      if (chromeState != null) {
         Dialog dlg = chromeState.sheet;
         if (dlg != null) {
            Window dlgWindow = dlg.getWindow();
            if (dlgWindow != null) {
               View decor = dlgWindow.getDecorView();
               if (decor != null) {
                  // Before the dialog is laid out there is nothing to measure against, so every
                  // overlap is 0.
                  if (decor.getWidth() == 0 || decor.getHeight() == 0) {
                     return new int[5];
                  }

                  View containerRoot = (View)this.getAnchorView();
                  int anchorLeft = 0;
                  int anchorTop = 0;

                  // sum the offsets of the anchor and its parents up to the dialog's decor view
                  while (containerRoot != null && containerRoot != decor) {
                     anchorLeft += containerRoot.getLeft();
                     anchorTop += containerRoot.getTop();
                     ViewParent parent = containerRoot.getParent();
                     if (parent instanceof View) {
                        containerRoot = (View)parent;
                     } else {
                        containerRoot = null;
                     }
                  }

                  int anchorRight;
                  // An unmeasured anchor (width 0) falls back to the decor width, and the height
                  // below does the same.
                  if (this.getAnchorView().getWidth() > 0) {
                     anchorRight = this.getAnchorView().getWidth();
                  } else {
                     anchorRight = decor.getWidth();
                  }

                  // Despite its name, anchorBottom holds the anchor's right edge (left plus
                  // width), and anchorRight is reused below for its bottom edge (top plus height).
                  int anchorBottom = anchorLeft + anchorRight;
                  int anchorWidth;
                  if (this.getAnchorView().getHeight() > 0) {
                     anchorWidth = this.getAnchorView().getHeight();
                  } else {
                     anchorWidth = decor.getHeight();
                  }

                  anchorRight = anchorTop + anchorWidth;
                  // Example: decor height 2000, anchor top 100 and height 1800 give a bottom edge
                  // of 1900; a current bottom inset of 200 starts at 1800, so the bottom overlap
                  // is max(0, 1900 - 1800) = 100, while a top inset of 50 above an anchor at 100
                  // gives max(0, -50) = 0. The last entry repeats the bottom check with
                  // pendingState.
                  return new int[]{Math.max(0, chromeState.currentState.top - anchorTop), Math.max(0, chromeState.currentState.left - anchorLeft), Math.max(0, anchorRight - (decor.getHeight() - chromeState.currentState.bottom)), Math.max(0, anchorBottom - (decor.getWidth() - chromeState.currentState.right)), Math.max(0, anchorRight - (decor.getHeight() - chromeState.pendingState.bottom))};
               }
            }
         }

         // A sheet exists but its dialog, window or decor is missing, so zeros are returned
         // instead of falling back to the root layout.
         insets = new int[5];
      }

      if (insets != null) {
         return insets;
      } else {
         View rootLayout = AppBridge.getRootLayout();
         View containerRoot = (View)this.getAnchorView();
         int anchorLeft = 0;
         int anchorTop = 0;

         // sum the offsets of the anchor and its parents up to the root layout
         while (containerRoot != null && containerRoot != rootLayout) {
            anchorLeft += containerRoot.getLeft();
            anchorTop += containerRoot.getTop();
            ViewParent parent = containerRoot.getParent();
            if (parent instanceof View) {
               containerRoot = (View)parent;
            } else {
               containerRoot = null;
            }
         }

         int anchorBottom;
         if (this.getAnchorView().getWidth() > 0) {
            anchorBottom = this.getAnchorView().getWidth();
         } else {
            anchorBottom = rootLayout.getWidth();
         }

         int anchorRight;
         if (this.getAnchorView().getHeight() > 0) {
            anchorRight = this.getAnchorView().getHeight();
         } else {
            anchorRight = rootLayout.getHeight();
         }

         int anchorWidth = anchorLeft + anchorBottom;
         int anchorHeight = anchorTop + anchorRight;
         int[] result = new int[5];
         // Outside a sheet, AppBridge.systemInsets supplies the current insets and imeInsets
         // supplies the bottom inset for the fifth entry.
         Insets systemInsets = AppBridge.systemInsets;
         int height = rootLayout.getHeight();
         int width = rootLayout.getWidth();
         result[0] = Math.max(0, systemInsets.top - anchorTop);
         result[1] = Math.max(0, systemInsets.left - anchorLeft);
         // Same comparison as the sheet case: the bottom inset begins at height minus its size,
         // and any part of the anchor below that point counts.
         result[2] = Math.max(0, systemInsets.bottom - (height - anchorHeight));
         result[3] = Math.max(0, systemInsets.right - (width - anchorWidth));
         result[4] = Math.max(0, AppBridge.imeInsets.bottom - (height - anchorHeight));
         return result;
      }
   }

   public void refresh() {
      this.pushState();
   }

   /**
    * Skips the whole push while the root layout has zero width, before layout, so a later call is
    * needed to send anything.
    */
   public final void pushState() {
      View rootLayout = AppBridge.getRootLayout();
      if (rootLayout.getWidth() != 0) {
         double density = AppBridge.getDensity();
         int anchorLeft;
         if (this.getAnchorView().getWidth() > 0) {
            anchorLeft = this.getAnchorView().getWidth();
         } else {
            anchorLeft = rootLayout.getWidth();
         }

         int anchorTop;
         if (this.getAnchorView().getHeight() > 0) {
            anchorTop = this.getAnchorView().getHeight();
         } else {
            anchorTop = rootLayout.getHeight();
         }

         int[] offsets;
         // An anchor owned by a text input view reports no inset overlaps.
         if (this.owner != null) {
            offsets = new int[5];
         } else {
            offsets = this.computeOffsets();
         }

         // Pixels are divided by density; for example, a 1080-pixel width at density 2.75 becomes
         // about 392.7. The density itself is sent unscaled as the third value.
         double[] scale = new double[]{(double)(anchorLeft / density), (double)(anchorTop / density), density, (double)(offsets[0] / density), (double)(offsets[1] / density), (double)(offsets[2] / density), (double)(offsets[3] / density), (double)(offsets[4] / density)};
         if (this.lastScale == null || !Arrays.equals(this.lastScale, scale)) {
            this.lastScale = scale;
            // Message kind 10 is addressed by anchorId and followed by the eight doubles in array
            // order, which the receiver must read in that order.
            MessageBuffer message = NativeBridge.newMessage(10L, this.anchorId);
            message.writeDouble(scale[0]);
            message.writeDouble(scale[1]);
            message.writeDouble(scale[2]);
            message.writeDouble(scale[3]);
            message.writeDouble(scale[4]);
            message.writeDouble(scale[5]);
            message.writeDouble(scale[6]);
            message.writeDouble(scale[7]);
            byte[] result = message.toByteArray();
            NativeBridge.send(Looper.myLooper(), result);
         }
      }
   }

   public abstract View getAnchorView();
}
