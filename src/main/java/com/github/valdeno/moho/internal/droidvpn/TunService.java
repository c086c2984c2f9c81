/*
 * Runs the device VPN as a foreground service in which the notification, start, stop and revoke
 * paths all act on one tunnel descriptor. A caller puts a request holding a VpnConfig and a
 * CompletableFuture in the static pendingStart and then starts the service. onStartCommand takes
 * that request, establishes the tunnel and completes the future with the descriptor or the error.
 * A start with no request only goes foreground, emits "on", starts the bridge if needed and arms a
 * 60-second timeout. Notification actions come back as MODE or STOP intents, and every teardown
 * path closes the tunnel, clears active and calls stopCallback.
 */
package com.github.valdeno.moho.internal.droidvpn;

import a2.TunnelRequest;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.activity.DeferredAction;
import androidx.activity.TunnelStateListener;
import androidx.lifecycle.TunServiceCompat;

import app.bridge.AppBridge;

import settings.AppSettings;

import app.vpn.ConnectionOwnerResolver;
import app.vpn.EventBuffer;
import app.vpn.NotificationText;
import app.vpn.SocketProtector;
import app.vpn.VpnConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

public final class TunService extends VpnService {
   /**
    * Hand-over slot read by onStartCommand, which clears it before doing any work, so one request
    * is served by only one start command.
    */
   public static volatile TunnelRequest pendingStart;
   /**
    * Set only after establish succeeds, and cleared only by the same instance, so a stopping
    * service never clears another instance's reference.
    */
   public static volatile TunService active;
   public static volatile TunnelStateListener stopCallback;
   public static volatile NotificationText notificationText;
   public static volatile TunService instance;
   /**
    * Null whenever no tunnel is open; a start without a request checks this to decide whether to
    * go foreground or to do nothing.
    */
   public volatile ParcelFileDescriptor tunnel;
   public volatile boolean stopping;
   public String title = "";
   public String statusText = "";
   public final Handler handler = new Handler(Looper.getMainLooper());
   /**
    * Posted on the main-thread handler; every stop path and every new request removes it first, so
    * at most one copy is ever pending.
    */
   public final DeferredAction timeoutTask = new DeferredAction(7, this);

   /**
    * Resets statusText so the new title starts with no stale status. If the system refuses
    * foreground with IllegalStateException, the same notification is still posted under id 1 so
    * the user sees it.
    */
   public final void goForeground(String text) {
      this.title = text;
      this.statusText = "";
      Notification note = this.buildNotification();

      try {
         if (Build.VERSION.SDK_INT >= 34) {
            TunServiceCompat.startForeground(this, note);
            return;
         }
         this.startForeground(1, note);
      } catch (IllegalStateException e) {
         Log.w("droidvpn", "foreground refused", e);
         this.getSystemService(NotificationManager.class).notify(1, note);
      }
   }

   public final Notification buildNotification() {
      NotificationManager manager = this.getSystemService(NotificationManager.class);
      // Creating a channel that already exists does not duplicate it, so calling this on every
      // build is harmless.
      NotificationChannel channel = new NotificationChannel("vpn", "VPN", 2);
      manager.createNotificationChannel(channel);
      Intent launch = this.getPackageManager().getLaunchIntentForPackage(this.getPackageName());
      // With no launcher activity the content intent stays null, and tapping the notification does
      // nothing.
      PendingIntent content = launch != null ? PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_IMMUTABLE) : null;
      Notification.Builder base = new Notification.Builder(this, "vpn");
      int res = this.getResources().getIdentifier(
         "ic_stat_bowel", "drawable", this.getPackageName());
      // getIdentifier returns 0 when the named drawable is absent, so the platform lock icon is
      // used instead.
      if (res == 0) res = android.R.drawable.ic_lock_lock;

      Notification.Builder builder = base.setSmallIcon(res)
         .setContentTitle(this.title)
         .setOngoing(true)
         .setOnlyAlertOnce(true)
         .setShowWhen(false)
         .setContentIntent(content);

      // Read once into a local so that a concurrent replacement of the static cannot mix fields
      // from two texts.
      NotificationText text = notificationText;
      if (text == null) {
         return builder.build();
      } else {
         if (text.content.length() > 0) {
            builder.setContentText(text.content);
         }

         if (text.bigText.length() > 0) {
            builder.setStyle(new Notification.BigTextStyle().bigText(text.bigText));
         }

         if (text.subText.length() > 0) {
            builder.setSubText(text.subText);
         }

         Icon icon = Icon.createWithResource(this, res);
         List<Notification.Action> actions = new ArrayList<>();
         // Each action appears only when its text is non-empty; the mode value goes in an extra
         // that onStartCommand reads back.
         if (text.mode.length() > 0) {
            PendingIntent pi = PendingIntent.getService(
               this, 1, new Intent(this, TunService.class).setAction("com.github.valdeno.moho.vpn.MODE")
                  .putExtra("mode", text.mode), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            actions.add(new Notification.Action.Builder(icon, text.modeLabel, pi).build());
         }

         if (text.stopLabel.length() > 0) {
            PendingIntent pi = PendingIntent.getService(
               this, 0, new Intent(this, TunService.class).setAction("com.github.valdeno.moho.vpn.STOP"), PendingIntent.FLAG_IMMUTABLE);
            actions.add(new Notification.Action.Builder(icon, text.stopLabel, pi).build());
         }

         Notification.Action[] actionArray = actions.toArray(new Notification.Action[0]);
         builder.setActions(Arrays.copyOf(actionArray, actionArray.length));
         return builder.build();
      }
   }

   public final void stopTunnel() {
      this.stopping = true;
      // The timeout is cancelled before anything else so it cannot fire during or after teardown.
      this.handler.removeCallbacks(this.timeoutTask);
      ParcelFileDescriptor tunnel = this.tunnel;
      if (tunnel != null) {
         try {
            tunnel.close();
         } catch (IOException e) {
            // The IOException from close is rethrown unchecked, so the rest of the teardown is
            // skipped when close fails.
            throw sneakyThrow(e);
         }
      }

      this.tunnel = null;
      if (active == this) {
         active = null;
      }

      this.stopForeground(1);
      this.stopSelf();
      // Called last, so the listener sees the tunnel and active already cleared.
      TunnelStateListener callback = stopCallback;
      if (callback != null) {
         callback.onStateChanged();
      }

   }

   @Override
   public final void onCreate() {
      super.onCreate();
      instance = this;
   }

   @Override
   public final void onDestroy() {
      // Repeats the stopTunnel cleanup without stopSelf, since the service is already being
      // destroyed, and also releases the static instance.
      this.handler.removeCallbacks(this.timeoutTask);
      ParcelFileDescriptor tunnel = this.tunnel;
      if (tunnel != null) {
         try {
            tunnel.close();
         } catch (IOException e) {
            throw sneakyThrow(e);
         }
      }

      this.tunnel = null;
      if (active == this) {
         active = null;
      }

      if (instance == this) {
         instance = null;
      }

      TunnelStateListener callback = stopCallback;
      if (callback != null) {
         callback.onStateChanged();
      }

      super.onDestroy();
   }

   @Override
   public final int onStartCommand(Intent intent, int flags, int startId) {
      String action = intent != null ? intent.getAction() : null;
      if (action != null) {
         // Strings are matched first by hash code and then by equals, because different strings
         // can share a hash; an unmatched action falls through to the start handling.
         switch (action.hashCode()) {
         case 1120423929:
            if (action.equals("com.github.valdeno.moho.vpn.MODE")) {
               String mode = intent.getStringExtra("mode");
               if (mode != null) {
                  EventBuffer.INSTANCE.emit("mode:".concat(mode));
               }
               // A mode change only forwards an event and never touches the tunnel.
               return this.tunnel != null ? 1 : 2;
            }
            break;
         case 1120607832:
            if (action.equals("com.github.valdeno.moho.vpn.STOP")) {
               // Stores the VPN as off; the last argument is true unless the vpn.noboot marker
               // file exists.
               AppSettings.setVpnState(this, false, !new File(this.getNoBackupFilesDir(), "vpn.noboot").exists());
               EventBuffer events = EventBuffer.INSTANCE;
               boolean listening;
               // The listener is read under the buffer's own lock, which keeps the check
               // consistent with other code that locks the buffer.
               synchronized (events) {
                  listening = EventBuffer.listener != null;
               }

               // A listener handles the shutdown itself; otherwise stop here
               if (listening) {
                  events.emit("off");
               } else {
                  this.stopTunnel();
               }

               return 2;
            }
            break;
         }
      }

      TunnelRequest request = pendingStart;
      if (request == null) {
         // The system starts a VPN service with the action "android.net.VpnService", for example
         // for an always-on VPN.
         boolean fromSystem = Objects.equals(action, "android.net.VpnService");
         if (this.tunnel == null) {
            // A bare start goes ahead only for a system start, an explicit START, or when the
            // vpn.wanted marker exists; otherwise the service stops itself right away.
            if (!fromSystem && !Objects.equals(action, "com.github.valdeno.moho.vpn.START")
                  && !new File(this.getNoBackupFilesDir(), "vpn.wanted").exists()) {
               this.stopSelf();
               return 2;
            }

            String currentTitle = this.title;
            String label;
            // On the first start the title is still empty, so the application label is shown
            // instead.
            if (currentTitle.length() == 0) {
               label = this.getApplicationInfo().loadLabel(this.getPackageManager()).toString();
            } else {
               label = currentTitle;
            }

            this.goForeground(label);
            EventBuffer.INSTANCE.emit("on");
            AppBridge bridge = AppBridge.INSTANCE;
            Context context = this.getApplicationContext();
            // The bridge is loaded and started only once per process, guarded by its started flag.
            if (!bridge.getInitialized()) {
               // Debuggable builds may use a core library placed in the app's files directory
               if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                  File library = new File(context.getFilesDir(), "mygo-dev/libmygoapp.so");
                  if (library.exists()) {
                     AppSettings.libraryPath = library.getAbsolutePath();
                  }
               }
               bridge.initRoot(context);
               AppBridge.initialize(context, null);
            }

            this.handler.removeCallbacks(this.timeoutTask);
            // Re-arms the 60 000 ms (60 s) timeout, replacing any earlier one instead of stacking
            // it.
            this.handler.postDelayed(this.timeoutTask, 60000L);
            return 1;
         }
      } else {
         pendingStart = null;
         // A new request clears the flag that an earlier stopTunnel set.
         this.stopping = false;
         this.handler.removeCallbacks(this.timeoutTask);

         try {
            VpnConfig config = (VpnConfig) request.config;
            this.goForeground(config.session);
            ParcelFileDescriptor old = this.tunnel;
            // Any previous descriptor is closed before a new tunnel is built, so at most one stays
            // open.
            if (old != null) {
               old.close();
            }

            int mtu = config.mtu;
            VpnService.Builder builder = new VpnService.Builder().setSession(config.session)
               .setMtu(mtu <= 0 ? 1500 : mtu).addAddress("198.18.0.1", 30).addRoute("0.0.0.0", 0)
               .addDnsServer("198.18.0.2").addDisallowedApplication(this.getPackageName());

            for (Object element : config.disallowedApps) {
               String app = (String) element;

               // Packages that are not installed are skipped, so one stale name does not stop the
               // whole start.
               try {
                  builder.addDisallowedApplication(app);
               } catch (PackageManager.NameNotFoundException ignored) {
               }
            }

            if (Build.VERSION.SDK_INT >= 29) {
               TunServiceCompat.setUnmetered(builder);
            }

            ParcelFileDescriptor descriptor = builder.establish();
            // establish returns null when the app is no longer prepared for VPN, which is turned
            // into a failure of the request.
            if (descriptor == null) {
               throw new IOException("the system took the VPN permission back");
            }

            this.tunnel = descriptor;
            active = this;
            String ownersPath = config.ownersPath;
            // Owner resolution runs only when a path is configured and the API level is 29 or
            // higher.
            if (ownersPath.length() > 0 && Build.VERSION.SDK_INT >= 29) {
               ConnectionOwnerResolver resolver = new ConnectionOwnerResolver(this, new File(ownersPath), new SocketProtector(this, descriptor));
               // Two daemon threads share one resolver, and as daemons they do not keep the
               // process alive.
               for (int n = 0; n < 2; n++) {
                  Thread thread = new Thread(new DeferredAction(6, resolver), "bowel-owners");
                  thread.setDaemon(true);
                  thread.start();
               }
            }

            ((CompletableFuture) request.future).complete(descriptor);
            // Called only after the future is completed, so listeners see the new tunnel already
            // in place.
            TunnelStateListener callback = stopCallback;
            if (callback != null) {
               callback.onStateChanged();
            }
         } catch (Exception e) {
            ((CompletableFuture) request.future).completeExceptionally(e);
            // Any failure is reported to the waiting caller through the future first, and only
            // then is the service torn down.
            this.stopTunnel();
         }
      }

      return 1;
   }

   @Override
   public final void onRevoke() {
      // Called when the system takes the VPN away. It stores the state as off just as STOP does,
      // reports "revoked" instead of "off" and tears down directly.
      AppSettings.setVpnState(this, false, !new File(this.getNoBackupFilesDir(), "vpn.noboot").exists());
      EventBuffer.INSTANCE.emit("revoked");
      this.stopTunnel();
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast is unchecked and erased, so the checked exception passes through unchanged; the
      // declared return type lets callers write throw sneakyThrow(e) so the compiler sees the path
      // end.
      throw (T) thrown;
   }
}
