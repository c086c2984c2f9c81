/*
 * Calls the droidtv module's Device functions through Native.invoke and Native.direct, the way the
 * native side would, and decodes their replies with Wire. Before each test the bridge root gets
 * the application context, Native.init loads the module, and new_Device returns the handle every
 * later call passes as its receiver. Robolectric's UiModeManager, ConnectivityManager and
 * PackageManager shadows are then set up to steer each Device function down one path. The install
 * test walks its checks in sequence, changing one condition at a time so each answer string comes
 * from the next check.
 */
package dev.mygo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import app.bridge.AppBridge;
import java.io.File;
import java.net.InetAddress;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNative.class, instrumentedPackages = "dev.mygo")
public class DeviceTest {
    /**
     * device holds the handle from new_Device, set in open() and passed by call() to every invoke.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private long device;

    @Before
    public void open() {
        AppBridge.INSTANCE.initRoot(app);
        // A null return from init means the module loaded without an error.
        assertNull(Native.init("droidtv", "com.github.valdeno.moho.internal.droidtv.MygoModule", 0L));
        // new_Device takes an empty argument block; its reply's handle is the receiver for the
        // rest of the test.
        device = Wire.read(Native.invoke("droidtv", "new_Device", 0L, new byte[0], 0L)).handle();
    }

    /**
     * Wire reads fields in sequence, so this consumes the reply's leading long, which must be 0,
     * and callers read on from the field after it.
     */
    private Wire call(String sym, byte[] args) {
        Wire r = Wire.read(Native.invoke("droidtv", sym, device, args, 0L));
        assertEquals(0L, r.l());
        return r;
    }

    /** A television answers true in both forms. */
    @Test
    public void television() {
        // On a default device Device_TV is false; once the shadow reports television mode, the
        // invoked form returns true through b() and the direct form returns the long 1.
        assertFalse(call("Device_TV", new byte[0]).b());
        shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        assertTrue(call("Device_TV", new byte[0]).b());
        assertEquals(1L, Native.direct("droidtv", "Device_TV_direct", device, new long[0]));
    }

    /** The Wi-Fi address and the active network's DNS servers. */
    @Test
    public void lanAddressAndDns() throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        Network network = cm.getActiveNetwork();
        // The active network gets Wi-Fi transport and link properties with one address and one DNS
        // server, which Device_LANAddress and Device_DNSServers read back.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(network, caps);
        LinkProperties props = new LinkProperties();
        props.addLinkAddress(new LinkAddress(InetAddress.getByName("192.168.1.20"), 24));
        props.addDnsServer(InetAddress.getByName("192.168.1.1"));
        shadowOf(cm).setLinkProperties(network, props);
        assertEquals("192.168.1.20", call("Device_LANAddress", new byte[0]).s());
        Wire dns = call("Device_DNSServers", new byte[0]);
        // Beyond the long already consumed by call(), the next long is 1 with one server
        // configured, and the string after it is that server.
        assertEquals(1L, dns.l());
        assertEquals("192.168.1.1", dns.s());
    }

    /** An update is checked, then the settings screen or the system installer opens. */
    @Test
    public void installUpdateAnswersEachStatus() throws Exception {
        // With no activity, the install answers with a request to return to the app.
        AppBridge.activity = null;
        // FileProvider keeps its path strategies in a static cache; clearing it makes paths
        // resolve against this test's files directory rather than one cached by an earlier test.
        java.lang.reflect.Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
        assertEquals("Return to the app and try the update again.", install("/x.apk"));
        MyGoActivity activity = Robolectric.buildActivity(MyGoActivity.class).get();
        AppBridge.activity = activity;
        // The APK is placed under Bowel/updates in the canonical files directory; a missing file
        // gets the "The downloaded" answer and an empty, unparsable one gets the next.
        File updates = new File(activity.getFilesDir().getCanonicalFile(), "Bowel/updates");
        updates.mkdirs();
        File apk = new File(updates, "new.apk");
        assertTrue(install(apk.getPath()).startsWith("invalid-apk: The downloaded"));
        apk.createNewFile();
        assertEquals("invalid-apk: Android could not read the downloaded APK.", install(apk.getPath()));

        PackageManager pm = app.getPackageManager();
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.setLongVersionCode(2);
        archive.signingInfo = signedBy("abcd");
        // The archive shares the package name and has version 2 and signature abcd; the installed
        // package is then changed one field at a time.
        shadowOf(pm).setPackageArchiveInfo(apk.getPath(), archive);
        PackageInfo installed = shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName());
        installed.setLongVersionCode(2);
        // Installed version 2 equals the archive's, so the APK is rejected as not newer; dropping
        // it to 1 moves on to the signer check, which fails until the installed package carries
        // the same signature.
        assertEquals("invalid-apk: The APK is not newer than the installed app.", install(apk.getPath()));
        installed.setLongVersionCode(1);
        assertEquals("invalid-apk: The APK signer does not match the installed app.", install(apk.getPath()));
        installed.signingInfo = signedBy("abcd");
        // With the checks passed but installs from unknown sources not yet allowed, the answer is
        // permission-settings.
        assertEquals("permission-settings", install(apk.getPath()));

        // Once installs are allowed, the next check needs a system package installer, and with
        // none present the answer says so.
        shadowOf(pm).setCanRequestPackageInstalls(true);
        assertEquals("Android could not find a system package installer.", install(apk.getPath()));
        // A package flagged FLAG_SYSTEM with an activity filtering ACTION_INSTALL_PACKAGE for
        // content uris of the APK MIME type lets the install open the installer.
        PackageInfo system = new PackageInfo();
        system.packageName = "com.android.packageinstaller";
        system.applicationInfo = new ApplicationInfo();
        system.applicationInfo.packageName = system.packageName;
        system.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(pm).installPackage(system);
        ComponentName start = new ComponentName(system.packageName, "InstallStart");
        shadowOf(pm).addActivityIfNotPresent(start);
        IntentFilter filter = new IntentFilter(Intent.ACTION_INSTALL_PACKAGE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        filter.addDataType("application/vnd.android.package-archive");
        shadowOf(pm).addIntentFilterForActivity(start, filter);
        assertEquals("installer-opened", install(apk.getPath()));
        // Robolectric hands back the most recently started activity first, so the installer launch
        // comes out before the unknown-sources settings screen started earlier in the test.
        assertEquals("InstallStart", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /**
     * Sends the path as the only argument and returns the reply's string, read after call() has
     * consumed the leading long.
     */
    private String install(String path) {
        return call("Device_InstallUpdate", new Wire().s(path).bytes()).s();
    }

    /**
     * Builds signing info holding one signature from the given hex; the same value on the archive
     * and on the installed package lets the signer check pass.
     */
    private static SigningInfo signedBy(String hex) {
        SigningInfo info = new SigningInfo();
        shadowOf(info).setSignatures(new Signature[]{new Signature(hex)});
        return info;
    }
}
