/*
 * Tests the droidscan Scanner_Scan flow, in which a caller thread blocks inside Native.invoke
 * while ScanActivity shows the scanning screen and delivers the result through the static
 * ScanActivity.pendingResult. Each test starts the scan on its own thread and builds the activity
 * with the camera permission granted or denied. It then drives the screen through its labelled
 * buttons, the barcode callback or the permission dialog. Finally it decodes the answer: status 0
 * followed by text, or status 1 followed by an error code such as FROM_PICTURE or NO_CAMERA.
 */
package dev.mygo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.bridge.AppBridge;
import com.github.valdeno.moho.internal.droidscan.ScanActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowNative.class, ShadowMyGoNative.class}, instrumentedPackages = "dev.mygo")
public class ScanTest {
    private long scanner;

    @Before
    public void open() {
        AppBridge.INSTANCE.initRoot(RuntimeEnvironment.getApplication());
        AppBridge.INSTANCE.setApp(RuntimeEnvironment.getApplication());
        // activity and pendingResult are static and outlive a test; a leftover pendingResult would
        // let scan() return before the new call is waiting.
        AppBridge.activity = null;
        ScanActivity.pendingResult = null;
        Native.init("droidscan", "com.github.valdeno.moho.internal.droidscan.MygoModule", 0L);
        // Handle of the scanner that every test scans with.
        scanner = Wire.read(Native.invoke("droidscan", "new_Scanner", 0L, new byte[0], 0L)).handle();
    }

    /** Scanner_Scan with its colours and nine labels, as the Go side sends them, off the main thread. */
    private Future<byte[]> scan() throws Exception {
        // Two colours come first, the second of which appears as the lit torch's text colour, then
        // nine labels; the tests later find Pick and Light on screen, see Dark once the torch is
        // on, and meet Camera?, Settings and Cancel as the refusal dialog's title and buttons.
        Wire args = new Wire().l(0x2255AA).l(0x112233);
        for (String label : new String[]{"Aim", "Close", "Light", "Dark", "Pick", "Camera?", "Why", "Settings", "Cancel"}) args.s(label);
        // Runs on its own thread because the call blocks until the activity answers.
        Future<byte[]> answer = Executors.newSingleThreadExecutor().submit(() -> Native.invoke("droidscan", "Scanner_Scan", scanner, args.bytes(), 0L));
        // pendingResult becoming set shows that the call is waiting; this polls for it for up to
        // 10 s.
        for (int i = 0; i < 1000 && ScanActivity.pendingResult == null; i++) Thread.sleep(10);
        return answer;
    }

    private static ScanActivity screen(boolean camera) {
        // The permission is set before the activity is built, so it is already in place when the
        // screen starts.
        if (camera) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        else shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.CAMERA");
        return Robolectric.buildActivity(ScanActivity.class).setup().get();
    }

    // Depth-first search for the first TextView whose text equals text; returns null if there is
    // none.
    private static TextView labelled(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = labelled(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String answerText(Future<byte[]> answer) throws Exception {
        // Waits up to 20 s for the blocked call; a success answer is status 0 followed by the
        // text.
        Wire r = Wire.read(answer.get(20, TimeUnit.SECONDS));
        assertEquals(0L, r.l());
        return r.s();
    }

    private static String errorCode(Future<byte[]> answer) throws Exception {
        // An error answer is status 1, a true boolean, then the code string.
        Wire r = Wire.read(answer.get(20, TimeUnit.SECONDS));
        assertEquals(1L, r.l());
        assertTrue(r.b());
        return r.s();
    }

    /** The first decoded text is the answer, after the short delay, once. */
    @Test
    public void firstDecodeAnswers() throws Exception {
        Future<byte[]> answer = scan();
        ScanActivity activity = screen(true);
        assertNotNull(labelled(activity.getWindow().getDecorView(), "Pick"));
        // BarcodeView keeps its callback in a private field; reading it by reflection lets the
        // test feed decoded results without a camera.
        java.lang.reflect.Field field = BarcodeView.class.getDeclaredField("callback");
        field.setAccessible(true);
        BarcodeCallback callback = (BarcodeCallback) field.get(activity.barcodeView);
        callback.barcodeResult(new BarcodeResult(new Result("bowel://pair/1", null, null, BarcodeFormat.QR_CODE), null));
        // A second decode arriving right after the first must neither replace nor repeat the
        // answer.
        callback.barcodeResult(new BarcodeResult(new Result("bowel://pair/2", null, null, BarcodeFormat.QR_CODE), null));
        // The answer is sent after a short delay, which these 200 ms of looper time cover.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("bowel://pair/1", answerText(answer));
        assertTrue(activity.isFinishing());
    }

    /** Close and back answer ""; a second caller gets the same answer. */
    @Test
    public void closeAnswersEmptyForBothCallers() throws Exception {
        Future<byte[]> first = scan();
        // A second caller, with zero colours and empty labels, waits on the same scan and must
        // receive the same answer.
        Future<byte[]> second = Executors.newSingleThreadExecutor().submit(() -> Native.invoke("droidscan", "Scanner_Scan", scanner,
            new Wire().l(0).l(0).s("").s("").s("").s("").s("").s("").s("").s("").s("").bytes(), 0L));
        ScanActivity activity = screen(true);
        // The close control is found by its glyph text rather than by a label.
        labelled(activity.getWindow().getDecorView(), "\u2715").performClick();
        assertEquals("", answerText(first));
        assertEquals("", answerText(second));
    }

    /** The picture button answers the FROM_PICTURE error. */
    @Test
    public void pictureAnswersFromPicture() throws Exception {
        Future<byte[]> answer = scan();
        ScanActivity activity = screen(true);
        labelled(activity.getWindow().getDecorView(), "Pick").performClick();
        assertEquals("FROM_PICTURE", errorCode(answer));
    }

    /** A refused camera shows the dialog; Settings opens the app's settings, Cancel answers NO_CAMERA. */
    @Test
    public void refusedCameraShowsTheDialog() throws Exception {
        Future<byte[]> answer = scan();
        ScanActivity activity = refused();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Settings, the positive button, opens this app's details screen, and the scan then
        // answers "" rather than an error.
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, lastStarted(activity).getAction());
        assertEquals("", answerText(answer));

        answer = scan();
        refused();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("NO_CAMERA", errorCode(answer));
    }

    private static android.content.Intent lastStarted(ScanActivity activity) {
        android.content.Intent last = null;
        // Empties the queue of started activities and keeps the first intent found, or null if the
        // queue was empty.
        for (android.content.Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (last == null) last = i;
        }
        return last;
    }

    private static ScanActivity refused() {
        ScanActivity activity = screen(false);
        // The denial is delivered by hand with request code 1; the dialog that follows is titled
        // with the sixth label.
        activity.onRequestPermissionsResult(1, new String[]{"android.permission.CAMERA"}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Camera?", shadowOf(ShadowAlertDialog.getLatestDialog()).getTitle().toString());
        return activity;
    }

    /** The torch button toggles the torch, its label and its colours. */
    @Test
    public void torchToggles() throws Exception {
        Future<byte[]> answer = scan();
        // Set before the activity is built, so the flash feature is already reported while the
        // screen sets itself up.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.hardware.camera.flash", true);
        ScanActivity activity = screen(true);
        TextView torch = labelled(activity.getWindow().getDecorView(), "Light");
        torch.performClick();
        assertEquals("Dark", torch.getText().toString());
        // The lit torch uses the second colour with full alpha: 0x112233 becomes 0xFF112233.
        assertEquals(0xFF112233, torch.getCurrentTextColor());
        torch.performClick();
        assertEquals("Light", torch.getText().toString());
        // Back press ends the scan the same way close does, answering "".
        activity.onBackPressed();
        assertEquals("", answerText(answer));
    }
}
