/*
 * Handles the system back press for a sheet dialog. It pops the top page when the sheet holds
 * several. Otherwise it asks the native side whether the root page consumes the press, and
 * dismisses the dialog if not, unless skipCollapsed is set.
 */
package app.bridge;

import android.os.Looper;

import androidx.activity.OnBackPressedCallback;

import dev.mygo.MyGoNative;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class BackPressHandler extends OnBackPressedCallback {
   public final SheetState popup;
   public final OverlayDialog dialog;

   public BackPressHandler(SheetState popup, OverlayDialog dialog) {
      // Registered enabled, so it intercepts every back press while attached.
      super(true);
      this.popup = popup;
      this.dialog = dialog;
   }

   @Override
   public final void handleOnBackPressed() {
      SheetState chromeState = this.popup;
      PageHost navState = chromeState.host;
      // With more than one page, back only pops the topmost page and the dialog stays open.
      if (navState.getPages().size() > 1) {
         PanelHolder activePage = (PanelHolder)CollectionsKt.last(navState.getPages());
         PageNavigator.popPage(activePage.owner, true);
         return;
      }

      PanelHolder lastPage = (PanelHolder)CollectionsKt.lastOrNull(navState.getPages());
      MessageBuffer reply = null;
      HostView rootPanel = null;
      if (lastPage != null) {
         rootPanel = lastPage.owner;
      }

      if (rootPanel != null) {
         long it = rootPanel.anchorId;
         MessageBuffer backTrigger = new MessageBuffer();
         backTrigger.writeTag(23L);
         backTrigger.writeLong(it);
         // Event kind 23 carries the root page's anchor id, and the flag tells the native side
         // whether it runs on the main thread. A null response counts as not consumed.
         byte[] response = MyGoNative.event(backTrigger.toByteArray(), Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper()));
         if (response != null) {
            reply = new MessageBuffer(response);
         }

         // the native side consumed the back press
         if (reply != null && reply.readBoolean()) {
            return;
         }
      }

      if (!chromeState.skipCollapsed) {
         this.dialog.dismiss();
      }
   }
}
