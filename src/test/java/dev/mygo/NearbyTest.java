/*
 * Exercises the droidnsd module against Robolectric's NsdManager shadow. Registering announces a
 * _bowel._tcp service with name, kind and ver attributes, and browsing collects the peers it
 * resolves. Browse is asynchronous: invoke answers 2 at once, and the result arrives later as an
 * op 1 send recorded by ShadowNative, holding the task id, a status and a payload. Cancel, sent
 * through Native.op, ends a browse through that same op 1 send. Discovery and resolution run
 * through posted callbacks, so the helpers keep idling the main looper while they poll.
 */
package dev.mygo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;
import java.net.InetAddress;
import java.time.Duration;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNsdManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNative.class, instrumentedPackages = "dev.mygo")
public class NearbyTest {
    /**
     * Handle of the Nsd object created in open; on() makes every call through it.
     */
    private long nsd;
    private ShadowNsdManager manager;

    @Before
    public void open() {
        // Recorded sends are static, so stale ones from other tests could otherwise match
        // awaitSend for a reused task id.
        ShadowNative.sent.clear();
        app.bridge.AppBridge.INSTANCE.initRoot(RuntimeEnvironment.getApplication());
        assertNull(Native.init("droidnsd", "com.github.valdeno.moho.internal.droidnsd.MygoModule", 0L));
        nsd = Wire.read(call("new_Nsd", new byte[0], 0L)).handle();
        manager = shadowOf((NsdManager) RuntimeEnvironment.getApplication().getSystemService(Context.NSD_SERVICE));
    }

    /**
     * Calls with handle 0, which suits constructors that need no existing object.
     */
    private static byte[] call(String sym, byte[] args, long task) {
        return Native.invoke("droidnsd", sym, 0L, args, task);
    }

    private byte[] on(String sym, byte[] args, long task) {
        return Native.invoke("droidnsd", sym, nsd, args, task);
    }

    /** The node is announced with its attributes and withdrawn once. */
    @Test
    public void registerAnnouncesAndUnregisterWithdraws() throws Exception {
        // The arguments are a long, 4000, which becomes the service port, then four strings; the
        // last three come back as the name, kind and ver attributes.
        Wire r = Wire.read(on("Nsd_Register", new Wire().l(4000).s("n1").s("Den").s("tv").s("1.2").bytes(), 0L));
        assertEquals(0L, r.l());
        // The shadow keys registrations by listener, so the listener is taken from the
        // NearbyService behind the handle.
        NsdManager.RegistrationListener listener = ((app.nearby.NearbyService) app.bridge.NativeModule.getObject(nsd)).registration;
        NsdServiceInfo info = manager.getRegisteredServiceInfo(listener);
        assertEquals("_bowel._tcp", info.getServiceType());
        assertEquals(4000, info.getPort());
        assertEquals("Den", new String(info.getAttributes().get("name")));
        assertEquals("tv", new String(info.getAttributes().get("kind")));
        assertEquals("1.2", new String(info.getAttributes().get("ver")));
        // The direct call removes the registration; calling Nsd_Unregister again afterwards still
        // answers status 0 with nothing registered.
        assertEquals(0L, Native.direct("droidnsd", "Nsd_Unregister_direct", nsd, new long[0]));
        assertNull(manager.getRegisteredServiceInfo(listener));
        assertEquals(0L, Wire.read(on("Nsd_Unregister", new byte[0], 0L)).l());
    }

    /** The device name falls back to the model. */
    @Test
    public void deviceName() {
        Wire r = Wire.read(on("Nsd_DeviceName", new byte[0], 0L));
        assertEquals(0L, r.l());
        assertEquals(android.os.Build.MODEL, r.s());
    }

    /** Browse answers 2, then one op-1 send with the peers found, without this node. */
    @Test
    public void browseReportsPeersOnce() throws Exception {
        // The arguments are a long, 1000, and this node's id, me; task 7 keys the later answer,
        // and the immediate 2 means that answer is still to come.
        assertEquals(2L, Wire.read(on("Nsd_Browse", new Wire().l(1000).s("me").bytes(), 7L)).l());
        awaitDiscovery();
        NsdManager.DiscoveryListener discovery = manager.getDiscoveryListeners("_bowel._tcp").get(0);
        NsdServiceInfo peer = service("p1", "Kitchen");
        // The service with id me is this node and must be left out; p1 is then found twice, and
        // must be resolved only once.
        discovery.onServiceFound(service("me", "Self"));
        discovery.onServiceFound(peer);
        discovery.onServiceFound(service("p1", "Kitchen"));
        shadowOf(Looper.getMainLooper()).idle();
        List<NsdManager.ResolveListener> resolving = manager.getResolveListeners(peer);
        // A single resolve listener shows that the duplicate p1 did not start a second resolve.
        assertEquals(1, resolving.size());
        peer.setHost(InetAddress.getByAddress(new byte[]{10, 0, 0, 5}));
        peer.setPort(4100);
        resolving.get(0).onServiceResolved(peer);
        // Advances main-looper time by 1000 ms, the figure passed as the browse's first argument,
        // so the browse can finish and send its answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Object[] sent = awaitSend(7L);
        // Index 2 is the status (0 for success) and index 3 the payload: a count, here 1, then the
        // id, name, kind, version and host:port of each peer.
        assertEquals(0L, sent[2]);
        Wire answer = Wire.read((byte[]) sent[3]);
        assertEquals(1L, answer.l());
        assertEquals("p1", answer.s());
        assertEquals("Kitchen", answer.s());
        assertEquals("tv", answer.s());
        assertEquals("1", answer.s());
        assertEquals("10.0.0.5:4100", answer.s());
        // Waits a little longer so that a second, unwanted answer would have time to show up.
        Thread.sleep(100);
        assertEquals(1, ShadowNative.sentWith(1).size());
    }

    /** A cancel that comes before the task is registered still cancels it. */
    @Test
    public void cancelBeforeRegistrationCancels() throws Exception {
        // Task 8 is canceled before any browse exists, so the cancel has to be remembered until
        // the browse with that task registers.
        Native.op("droidnsd", "cancel", 8L, 0L, null);
        assertEquals(2L, Wire.read(on("Nsd_Browse", new Wire().l(60000).s("me").bytes(), 8L)).l());
        Object[] sent = awaitSend(8L);
        // Status 1, with kind byte 4 at the start of the payload, is the canceled error record.
        assertEquals(1L, sent[2]);
        assertEquals(4, ((byte[]) sent[3])[0]);
    }

    /** A cancel of a running browse answers it once as canceled and stops discovery. */
    @Test
    public void cancelOfARunningBrowse() throws Exception {
        assertEquals(2L, Wire.read(on("Nsd_Browse", new Wire().l(60000).s("me").bytes(), 9L)).l());
        awaitDiscovery();
        // This cancel arrives after discovery has already started.
        Native.op("droidnsd", "cancel", 9L, 0L, null);
        Object[] sent = awaitSend(9L);
        assertEquals(1L, sent[2]);
        assertEquals(4, ((byte[]) sent[3])[0]);
        Thread.sleep(100);
        // Exactly one answer: the cancel and the browse's own completion must not both send one.
        assertEquals(1, ShadowNative.sentWith(1).size());
    }

    /**
     * Idles the looper every 10 ms for up to 10 s, until a discovery listener for _bowel._tcp
     * exists; it returns quietly even if none appears.
     */
    private void awaitDiscovery() throws InterruptedException {
        for (int i = 0; i < 1000 && manager.getDiscoveryListeners("_bowel._tcp") == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Builds a found service whose service name and id attribute carry the same id, with kind tv
     * and version 1.
     */
    private static NsdServiceInfo service(String id, String name) {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(id);
        info.setServiceType("_bowel._tcp");
        info.setAttribute("id", id);
        info.setAttribute("name", name);
        info.setAttribute("kind", "tv");
        info.setAttribute("ver", "1");
        return info;
    }

    /**
     * Checks every op 1 send for the task, idling the main looper between tries, and fails after
     * about 1000 × 10 ms = 10 s.
     */
    private static Object[] awaitSend(long task) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            for (Object[] s : ShadowNative.sentWith(1)) if ((long) s[1] == task) return s;
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        throw new AssertionError("no answer for task " + task);
    }
}
