/*
 * Drives Native.init, invoke, direct and op against three modules under ShadowNative, which
 * records what the bridge sends back. Each invoke answer is decoded with Wire: first a status long
 * (0 for success, 1 for an error), then either the result or an error record made of a boolean,
 * strings and a long, read in the order each test shows. The tests cover unknown functions,
 * unloaded modules, too-short arguments and closed handles. They also cover the kind byte chosen
 * for each exception class, and handles that are released explicitly or freed by the garbage
 * collector.
 */
package dev.mygo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import app.bridge.MessageWriter;
import app.bridge.NativeHandle;
import runtime.UnsupportedException;
import com.github.valdeno.moho.internal.droidvpn.MygoModule;
import java.time.Duration;
import java.util.concurrent.CancellationException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNative.class, instrumentedPackages = "dev.mygo")
public class NativeBridgeTest {
    @Before
    public void load() {
        // sent is static and shared between tests, so it is emptied here; otherwise op 5 sends
        // left over from earlier tests would satisfy the collection check.
        ShadowNative.sent.clear();
        app.bridge.AppBridge.INSTANCE.initRoot(org.robolectric.RuntimeEnvironment.getApplication());
        for (String m : new String[]{"droidnsd", "droidtv", "droidvpn"}) {
            // init answers null when the module class loads and an error message when it does not;
            // the class name is built from the module name.
            assertNull(Native.init(m, "com.github.valdeno.moho.internal." + m + ".MygoModule", 0L));
        }
    }

    /** An unknown class answers with its message. */
    @Test
    public void initOfAnUnknownClassAnswersItsMessage() {
        assertNotNull(Native.init("nothing", "no.such.Module", 0L));
    }

    /** Ok answers carry status 0; the failures come back as error records of their kind. */
    @Test
    public void invokeAnswersStatusAndErrorRecords() {
        Wire ok = Wire.read(Native.invoke("droidtv", "new_Device", 0L, new byte[0], 0L));
        // The first l() is the status; the second read, on the next line, is the handle of the new
        // Device, which must be nonzero.
        assertEquals(0L, ok.l());
        assertTrue(ok.l() != 0L);

        Wire unknown = Wire.read(Native.invoke("droidtv", "Device_Fly", 0L, new byte[0], 0L));
        assertEquals(1L, unknown.l());
        // For a missing function in a loaded module the boolean is false; for an unloaded module
        // such as droidx, below, it is true.
        assertEquals(0, unknown.b() ? 1 : 0);
        assertEquals("", unknown.s());
        assertEquals("app.bridge.NoFunctionException", unknown.s());

        Wire unloaded = Wire.read(Native.invoke("droidx", "new_X", 0L, new byte[0], 0L));
        assertEquals(1L, unloaded.l());
        assertTrue(unloaded.b());

        long device = Wire.read(Native.invoke("droidtv", "new_Device", 0L, new byte[0], 0L)).handle();
        // Three argument bytes are too few for InstallUpdate, so the answer is a
        // MalformedMessageException record that ends with a 0 long and the message text.
        Wire shortArgs = Wire.read(Native.invoke("droidtv", "Device_InstallUpdate", device, new byte[3], 0L));
        assertEquals(1L, shortArgs.l());
        assertFalse(shortArgs.b());
        assertEquals("", shortArgs.s());
        assertEquals("app.bridge.MalformedMessageException", shortArgs.s());
        assertEquals(0L, shortArgs.l());
        assertEquals("native: a short message", shortArgs.s());

        // Handle 999 was never created, so calling through it answers with status 1.
        Wire closed = Wire.read(Native.invoke("droidnsd", "Nsd_DeviceName", 999L, new byte[0], 0L));
        assertEquals(1L, closed.l());
    }

    /** The record's kind byte follows the error's class, first match winning. */
    @Test
    public void errorKindsFollowTheExceptionClass() {
        Object[][] cases = {
            {new UnsupportedException("u"), 2}, {new app.bridge.NativeClosedException("c", 0), 3},
            {new runtime.GoException("g"), 5}, {new CancellationException("x"), 4},
            {new IllegalStateException("o"), 0}, {new scan.ScanException(scan.ScanTarget.NO_CAMERA), 1},
        };
        for (Object[] c : cases) {
            MessageWriter w = new MessageWriter();
            Native.INSTANCE.writeError(w, (Throwable) c[0]);
            // The test expects the kind at byte 8 of the record finished with header 1; for
            // example, CancellationException gives 4, the same kind byte that NearbyTest sees for
            // a canceled browse.
            assertEquals(c[0].toString(), (int) c[1], (int) w.finishWithHeader(1L)[8]);
        }
    }

    /** Direct calls answer a long, 0 for an unknown name. */
    @Test
    public void directAnswersALong() {
        long device = Wire.read(Native.invoke("droidtv", "new_Device", 0L, new byte[0], 0L)).handle();
        // Direct calls answer 0 alike for a known symbol, an unknown symbol and an unloaded
        // module, so a 0 on its own does not tell these cases apart.
        assertEquals(0L, Native.direct("droidtv", "Device_TV_direct", device, new long[0]));
        assertEquals(0L, Native.direct("droidtv", "Device_Fly_direct", device, new long[0]));
        assertEquals(0L, Native.direct("droidx", "X_direct", 0L, new long[0]));
    }

    /** Release drops a retained object; a collected holder is reported with op 5. */
    @Test
    public void releaseAndCollectedHolders() throws Exception {
        long nsd = Wire.read(Native.invoke("droidnsd", "new_Nsd", 0L, new byte[0], 0L)).handle();
        // After release the handle no longer resolves, so the next call made through it is an
        // error.
        Native.op("droidnsd", "release", nsd, 0L, null);
        assertEquals(1L, Wire.read(Native.invoke("droidnsd", "Nsd_DeviceName", nsd, new byte[0], 0L)).l());

        // The handle is dropped at once so the collector can free it; the loop forces collections
        // for up to 500 × 20 ms = 10 s, until an op 5 send appears.
        new NativeHandle(MygoModule.INSTANCE, 4242L);
        for (int i = 0; i < 500 && ShadowNative.sentWith(5).isEmpty(); i++) {
            System.gc();
            Thread.sleep(20);
        }
        // Index 1 of the recorded op 5 send carries the raw value of the collected handle.
        assertEquals(4242L, ShadowNative.sentWith(5).get(0)[1]);
    }
}
