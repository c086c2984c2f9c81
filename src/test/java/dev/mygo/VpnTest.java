/*
 * Drives the droidvpn module the way the Go side would, through Native.invoke and Native.direct,
 * under Robolectric, while ShadowNative records each message the app sends back to the native
 * side. Each test gets a fresh VPN handle from open(), and call() decodes the Wire reply and turns
 * an error status into an AssertionError. Tests share static state: ShadowNative.sent,
 * EventBuffer's listener and pending list, the marker files in the no-backup directory, and
 * TunService's static fields. Calls that wait for an activity or the service run on a separate
 * thread, and the test polls a static field before playing the Android side.
 */
package dev.mygo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.service.quicksettings.Tile;
import app.bridge.AppBridge;
import app.bridge.MessageWriter;
import app.vpn.EventBuffer;
import com.github.valdeno.moho.internal.droidvpn.BootReceiver;
import com.github.valdeno.moho.internal.droidvpn.PrepareActivity;
import com.github.valdeno.moho.internal.droidvpn.TunService;
import com.oboo.bowel.BowelTileService;
import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVpnService;

/**
 * The class-level Config applies ShadowNative and ShadowMyGoNative to every test.
 * instrumentedPackages makes Robolectric instrument dev.mygo so that shadows can replace classes
 * in that package, such as Native.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowNative.class, ShadowMyGoNative.class}, instrumentedPackages = "dev.mygo")
public class VpnTest {
    private final Context app = RuntimeEnvironment.getApplication();
    // This is the handle returned by new_VPN. Every call() passes it as the handle argument.
    private long vpn;

    @Before
    public void open() {
        // The list is static and would otherwise keep sends from earlier tests.
        // eventsReachTheCallbackUntilClosed counts exactly two op-2 sends, so it relies on this
        // reset.
        ShadowNative.sent.clear();
        AppBridge.INSTANCE.initRoot(app);
        AppBridge.INSTANCE.setApp(app);
        // Clearing the activity means nothing the module does can depend on an activity left over
        // from another test.
        AppBridge.activity = null;
        // A null result from init is taken to mean the module was set up without error.
        assertNull(Native.init("droidvpn", "com.github.valdeno.moho.internal.droidvpn.MygoModule", 0L));
        vpn = Wire.read(Native.invoke("droidvpn", "new_VPN", 0L, new byte[0], 0L)).handle();
        // EventBuffer is a singleton. Clearing its listener and pending list lets tests that read
        // EventBuffer.pending.get(0) see only their own events.
        EventBuffer.INSTANCE.setListener(null);
        EventBuffer.pending.clear();
    }

    // Every reply starts with a status long. On a nonzero status the fields are read in order
    // (boolean, string, type string, long, message string) so the type and message can go into the
    // failure. On zero the Wire is returned positioned just past the status.
    private Wire call(String sym, byte[] args) {
        Wire r = Wire.read(Native.invoke("droidvpn", sym, vpn, args, 0L));
        if (r.l() != 0L) {
            r.b();
            r.s();
            String type = r.s();
            r.l();
            throw new AssertionError(sym + ": " + type + " " + r.s());
        }
        return r;
    }

    // Marker files live in the app's no-backup files directory, under the names vpn.wanted and
    // vpn.noboot.
    private File marker(String name) {
        return new File(AppBridge.INSTANCE.getAppContext().getNoBackupFilesDir(), name);
    }

    /** Consent is asked through PrepareActivity and its answer returned. */
    @Test
    public void prepareAsksThroughPrepareActivity() throws Exception {
        // A non-null prepare intent means consent is still needed, so VPN_Prepare has to go
        // through PrepareActivity.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        // The invoke blocks until consent is answered, so it runs on its own thread.
        Future<byte[]> answer = Executors.newSingleThreadExecutor().submit(() -> Native.invoke("droidvpn", "VPN_Prepare", vpn, new byte[0], 0L));
        // This polls up to 1000 times at 10 ms, about 10 s, until the module has parked its
        // pending result.
        for (int i = 0; i < 1000 && PrepareActivity.pendingResult == null; i++) Thread.sleep(10);
        PrepareActivity prepare = Robolectric.buildActivity(PrepareActivity.class).setup().get();
        // Feeding RESULT_OK back for the intent PrepareActivity started is what completes the
        // blocked invoke.
        shadowOf(prepare).receiveResult(shadowOf(prepare).getNextStartedActivity(), Activity.RESULT_OK, null);
        Wire r = Wire.read(answer.get(20, TimeUnit.SECONDS));
        assertEquals(0L, r.l());
        assertTrue(r.b());
        // With a null prepare intent consent already exists, so the second VPN_Prepare answers
        // true without any activity.
        ShadowVpnService.setPrepareResult(null);
        assertTrue(call("VPN_Prepare", new byte[0]).b());
    }

    /** Events reach the native callback, buffered until it listens; closing the handle stops them. */
    @Test
    public void eventsReachTheCallbackUntilClosed() {
        // No listener is set yet, so "on" stays buffered in EventBuffer.
        EventBuffer.INSTANCE.emit("on");
        // The callback id 9 is registered. The reply's long is a handle that close later accepts.
        long handle = call("VPN_OnEvent", new Wire().l(9).bytes()).l();
        EventBuffer.INSTANCE.emit("mode:fast");
        // Two op-2 sends show that the buffered "on" was flushed when the callback registered, and
        // then "mode:fast" was passed straight through.
        assertEquals(2, ShadowNative.sentWith(2).size());
        Object[] first = ShadowNative.sentWith(2).get(0);
        assertEquals(9L, first[1]);
        // The event text starts after an 8-byte prefix in the payload; "on" is 2 bytes long.
        assertEquals("on", new String((byte[]) first[3], 8, 2));
        assertEquals(0L, Wire.read(Native.invoke("droidvpn", "close", handle, new byte[0], 0L)).l());
        EventBuffer.INSTANCE.emit("off");
        // The count stays at 2 because "off" was emitted after close and never reached the native
        // side.
        assertEquals(2, ShadowNative.sentWith(2).size());
    }

    /** Launchable apps sorted by label, without this app; VPN_CanSee. */
    @Test
    public void appsSortedWithoutThisOne() {
        // "Zed" has an uppercase Z and "alpha" a lowercase a. Plain char order would put Zed
        // first, so the expected alpha-first order shows a sort that ignores case.
        install("org.zed", "Zed");
        install("org.alpha", "alpha");
        install(app.getPackageName(), "Bowel");
        // The reply is a count, then a package and a label for each app. Bowel's own package is
        // left out, so the count is 2.
        Wire r = call("VPN_Apps", new byte[0]);
        assertEquals(2L, r.l());
        assertEquals("org.alpha", r.s());
        assertEquals("alpha", r.s());
        assertEquals("org.zed", r.s());
        assertTrue(call("VPN_CanSee", new Wire().s("org.zed").bytes()).b());
        assertFalse(call("VPN_CanSee", new Wire().s("org.none").bytes()).b());
    }

    // A launcher ResolveInfo and an installed PackageInfo are registered together, so both the
    // launcher query and package lookups find the app.
    private void install(String pkg, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        info.activityInfo.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
            new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
        android.content.pm.PackageInfo p = new android.content.pm.PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = info.activityInfo.applicationInfo;
        shadowOf(app.getPackageManager()).installPackage(p);
    }

    /** The keep-alive facts, and the VPN settings screen opens. */
    @Test
    public void keepAlive() {
        // The reply holds three booleans, then the manufacturer. The third boolean is skipped
        // because its value depends on the environment.
        Wire r = call("VPN_KeepAlive", new byte[0]);
        assertFalse(r.b());
        assertFalse(r.b());
        r.b();
        assertEquals(android.os.Build.MANUFACTURER.toLowerCase(java.util.Locale.ROOT), r.s());
        assertTrue(call("VPN_OpenKeepAlive", new Wire().s("vpn").bytes()).b());
        assertEquals("android.settings.VPN_SETTINGS", shadowOf((android.app.Application) app).getNextStartedActivity().getAction());
    }

    /** The wanted and no-boot markers in both forms; the library folder. */
    @Test
    public void markersAndLibraryFolder() {
        // In the byte form, {1, 0} sets wanted=1 and boot allowed=0. That creates both vpn.wanted
        // and vpn.noboot.
        call("VPN_SetWanted", new byte[]{1, 0});
        assertTrue(marker("vpn.wanted").exists());
        assertTrue(marker("vpn.noboot").exists());
        // In the direct form, {0, 1} means not wanted and boot allowed, which removes both
        // markers.
        Native.direct("droidvpn", "VPN_SetWanted_direct", vpn, new long[]{0, 1});
        assertFalse(marker("vpn.wanted").exists());
        assertFalse(marker("vpn.noboot").exists());
        // There is no assertion here: passing means only that call() saw a zero status.
        call("VPN_SetHideFromRecents", new byte[]{1});
        app.getApplicationInfo().nativeLibraryDir = "/data/app/bowel/lib";
        assertEquals(AppBridge.INSTANCE.getAppContext().getApplicationInfo().nativeLibraryDir, call("VPN_LibDir", new byte[0]).s());
    }

    /** After boot the VPN starts when it is wanted, allowed at boot and consented. */
    @Test
    public void bootStartsAWantedVpn() {
        ShadowVpnService.setPrepareResult(null);
        // {1, 1} means wanted and allowed at boot, which writes no vpn.noboot marker, so
        // BootReceiver starts TunService.
        Native.direct("droidvpn", "VPN_SetWanted_direct", vpn, new long[]{1, 1});
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf((android.app.Application) app).getNextStartedService();
        assertEquals(TunService.class.getName(), started.getComponent().getClassName());
        // {1, 0} creates vpn.noboot, so the next boot starts nothing.
        Native.direct("droidvpn", "VPN_SetWanted_direct", vpn, new long[]{1, 0});
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf((android.app.Application) app).getNextStartedService());
    }

    /** A bare start goes to the foreground; the notification's buttons act; the idle stop. */
    @Test
    public void serviceNotificationButtonsAndIdleStop() {
        Native.direct("droidvpn", "VPN_SetWanted_direct", vpn, new long[]{1, 1});
        ServiceController<TunService> c = Robolectric.buildService(TunService.class, new Intent("android.net.VpnService"));
        TunService service = c.create().get();
        // 1 is START_STICKY: a bare start is meant to be restarted.
        assertEquals(1, service.onStartCommand(new Intent("android.net.VpnService"), 0, 1));
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // No listener is set, so the "on" event from the start waits in pending.
        assertEquals("on", EventBuffer.pending.get(0));

        call("VPN_Notify", new Wire().s("Connected").s("").s("").s("fast").s("Fast").s("Stop").bytes());
        Notification n = service.buildNotification();
        assertEquals("Connected", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(2, n.actions.length);

        // 2 is START_NOT_STICKY. The mode extra comes back as the event "mode:" plus the mode.
        assertEquals(2, service.onStartCommand(new Intent("com.github.valdeno.moho.vpn.MODE").putExtra("mode", "fast"), 0, 2));
        assertEquals("mode:fast", EventBuffer.pending.get(1));
        service.onStartCommand(new Intent("com.github.valdeno.moho.vpn.STOP"), 0, 3);
        assertFalse(marker("vpn.wanted").exists());
        assertTrue(shadowOf(service).isStoppedBySelf());

        // This service is built without a tunnel. The main looper is advanced 61 s, and the
        // service is expected to have stopped itself by then.
        TunService idle = Robolectric.buildService(TunService.class).create().get();
        Native.direct("droidvpn", "VPN_SetWanted_direct", vpn, new long[]{1, 1});
        idle.onStartCommand(new Intent("com.github.valdeno.moho.vpn.START"), 0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        assertTrue(shadowOf(idle).isStoppedBySelf());
    }

    /** A revoke reports "revoked", clears the wish and stops. */
    @Test
    public void revokeStops() {
        TunService service = Robolectric.buildService(TunService.class).create().get();
        Native.direct("droidvpn", "VPN_SetWanted_direct", vpn, new long[]{1, 1});
        // onRevoke should report "revoked", remove vpn.wanted and stop the service itself.
        service.onRevoke();
        assertEquals("revoked", EventBuffer.pending.get(0));
        assertFalse(marker("vpn.wanted").exists());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** Without a tunnel the VPN is down, and the tile shows it inactive. */
    @Test
    public void downStateAndTile() {
        assertFalse(call("VPN_Up", new byte[0]).b());
        assertFalse(call("VPN_AlwaysOn", new byte[0]).b());
        // In the direct form a false answer comes back as the long 0.
        assertEquals(0L, Native.direct("droidvpn", "VPN_Up_direct", vpn, new long[0]));
        // Shutting down with no tunnel must still return a zero status, or call() would throw.
        call("VPN_Shut", new byte[0]);
        BowelTileService tile = Robolectric.buildService(BowelTileService.class).create().get();
        tile.onStartListening();
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
    }

    /** VPN_Open starts the service, which establishes the tunnel and answers its descriptor. */
    @Test
    @Config(shadows = {ShadowVpnBuilder.class, ShadowDetachedFd.class})
    public void openEstablishesTheTunnel() throws Exception {
        // ShadowVpnBuilder.settings is static, so it is cleared to keep other tests' builder calls
        // out.
        ShadowVpnBuilder.settings.clear();
        ShadowVpnService.setPrepareResult(null);
        // Only org.zed is installed. The expected settings list it as disallowed, and "org.none"
        // is expected to have no entry.
        shadowOf(app.getPackageManager()).installPackage(packageNamed("org.zed"));
        byte[] args = new Wire().s("Bowel").l(1400).l(2).s("org.zed").s("org.none").s("").bytes();
        Future<byte[]> answer = Executors.newSingleThreadExecutor().submit(() -> Native.invoke("droidvpn", "VPN_Open", vpn, args, 0L));
        // The test waits until VPN_Open has published its request before it plays the service.
        for (int i = 0; i < 1000 && TunService.pendingStart == null; i++) Thread.sleep(10);
        TunService service = Robolectric.buildService(TunService.class).create().get();
        // The intent VPN_Open started is handed to the service, which builds the tunnel and
        // answers the blocked call.
        service.onStartCommand(shadowOf((android.app.Application) app).getNextStartedService(), 0, 1);
        Wire r = Wire.read(answer.get(20, TimeUnit.SECONDS));
        if (r.l() != 0L) { r.b(); r.s(); String t = r.s(); r.l(); throw new AssertionError(t + " " + r.s()); }
        // 42 is the number ShadowDetachedFd.detachFd returns, so the answer carries the detached
        // tunnel descriptor.
        assertEquals(42L, r.l());
        assertTrue(ShadowVpnBuilder.settings.containsAll(java.util.Arrays.asList(
            "mtu 1400", "address 198.18.0.1/30", "route 0.0.0.0/0", "dns 198.18.0.2", "disallowed org.zed")));
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(call("VPN_Up", new byte[0]).b());
        BowelTileService tile = Robolectric.buildService(BowelTileService.class).create().get();
        tile.onStartListening();
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
        call("VPN_Shut", new byte[0]);
        assertNull(service.tunnel);
        // The tile only shows inactive after the main looper runs, so its update goes through a
        // posted task.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
    }

    /** A tunnel that arrives after VPN_Open gave up is stopped, not kept as if up. */
    @Test
    @Config(shadows = {ShadowVpnBuilder.class})
    public void lateTunnelIsStopped() throws Exception {
        ShadowVpnService.setPrepareResult(null);
        // Clearing instance means VPN_Open cannot find an already running service and must wait
        // for a new one.
        TunService.instance = null;
        byte[] args = new Wire().s("Bowel").l(0).l(0).s("").bytes();
        java.util.concurrent.ExecutorService caller = Executors.newSingleThreadExecutor();
        Future<byte[]> answer = caller.submit(() -> Native.invoke("droidvpn", "VPN_Open", vpn, args, 0L));
        for (int i = 0; i < 1000 && TunService.pendingStart == null; i++) Thread.sleep(10);
        a2.TunnelRequest request = TunService.pendingStart;
        // Interrupting the caller makes VPN_Open give up, and it answers with a nonzero status.
        caller.shutdownNow();
        assertTrue(Wire.read(answer.get(20, TimeUnit.SECONDS)).l() != 0L);
        // The service took the request before the call gave up; its tunnel comes after.
        TunService.pendingStart = request;
        TunService service = Robolectric.buildService(TunService.class).create().get();
        // An empty intent makes the service take pendingStart, the request the abandoned call left
        // behind.
        service.onStartCommand(new Intent(), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(service.tunnel);
        assertFalse(call("VPN_Up", new byte[0]).b());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** An identical VPN_Notify posts nothing new; a changed one does. */
    @Test
    public void repeatedNotifyPostsOnce() throws Exception {
        TunService service = Robolectric.buildService(TunService.class).create().get();
        // A tunnel opened on a temp file makes the service look up, so VPN_Notify posts its
        // notification.
        service.tunnel = android.os.ParcelFileDescriptor.open(File.createTempFile("tun", null), android.os.ParcelFileDescriptor.MODE_READ_WRITE);
        org.robolectric.shadows.ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        call("VPN_Notify", new Wire().s("Connected").s("").s("").s("").s("").s("Stop").bytes());
        Notification first = notifications.getNotification(1);
        call("VPN_Notify", new Wire().s("Connected").s("").s("").s("").s("").s("Stop").bytes());
        // The same object under id 1 shows that the identical notification was not posted again.
        assertTrue(first == notifications.getNotification(1));
        call("VPN_Notify", new Wire().s("Paused").s("").s("").s("").s("").s("Stop").bytes());
        assertEquals("Paused", notifications.getNotification(1).extras.getString(Notification.EXTRA_TEXT));
        service.stopTunnel();
    }

    /** An owner lookup answers "uid package", and "-1 " for what it cannot place. */
    @Test
    public void ownerLookups() {
        TunService service = Robolectric.buildService(TunService.class).create().get();
        shadowOf(app.getPackageManager()).setPackagesForUid(0, "org.zed");
        app.vpn.ConnectionOwnerResolver resolver = new app.vpn.ConnectionOwnerResolver(service, new File(""), null);
        // The answer has the form uid, a space, then the package. The icmp line gets "-1 " with an
        // empty package.
        assertEquals("0 org.zed", resolver.findConnectionOwner("tcp 10.0.0.2:1234 1.1.1.1:443"));
        assertEquals("-1 ", resolver.findConnectionOwner("icmp 10.0.0.2:1 1.1.1.1:2"));
    }

    // This builds a bare installed package with no launcher entry, unlike install.
    private static android.content.pm.PackageInfo packageNamed(String pkg) {
        android.content.pm.PackageInfo p = new android.content.pm.PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        return p;
    }
}
