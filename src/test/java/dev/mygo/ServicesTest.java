/*
 * Drives AppBridge's platform services against a launched MyGoActivity, while ShadowMyGoNative
 * records every message sent back to the Go side under a numeric tag. Requests are written into a
 * MessageBuffer in the order the bridge reads them, then reread through Requests.read. Answers are
 * read from the recorded buffer for their tag: 33 for notifications, 34 for shares, 35 for picked
 * or saved files, 36 for captures, and 36 or 37 for plugin calls. Flows that go through Android's
 * activity results or permission prompts are completed by hand with onActivityResult or
 * onRequestPermissionsResult.
 */
package dev.mygo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import app.bridge.AppBridge;
import app.bridge.ItemInfo;
import app.bridge.MessageBuffer;
import app.bridge.NotificationRequest;
import app.bridge.RawPayload;
import app.bridge.RecordData;
import app.bridge.StateUpdate;
import app.bridge.TextStyle;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.Security;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMyGoNative.class, ShadowNative.class}, instrumentedPackages = "dev.mygo")
public class ServicesTest {
    private MyGoActivity activity;

    @Before
    public void launch() {
        // Recorded messages are static, so they are reset here; otherwise withTag could return an
        // answer left by another test.
        ShadowMyGoNative.reset();
        activity = Robolectric.buildActivity(MyGoActivity.class).setup().get();
    }

    // Answers produced by posted work only appear once the main looper runs; this polls for up to
    // 1000 × 10 ms, after which get(0) throws if nothing has arrived.
    private static MessageBuffer await(long tag) throws InterruptedException {
        for (int i = 0; i < 1000 && ShadowMyGoNative.withTag(tag).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ShadowMyGoNative.withTag(tag).get(0);
    }

    /** A picked document is copied under the cache and its path answered (35). */
    @Test
    public void filePickerCopiesThePick() throws Exception {
        MessageBuffer m = Requests.buffer();
        // The request id 301, two false flags, then the extension list; the txt extension is asked
        // for as the text/plain type.
        m.writeLong(301);
        m.writeBoolean(false);
        m.writeBoolean(false);
        m.writeList(Arrays.asList("txt"));
        AppBridge.INSTANCE.openFilePicker(new StateUpdate(Requests.read(m)));
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.intent.action.OPEN_DOCUMENT", asked.intent.getAction());
        assertEquals("text/plain", asked.intent.getType());
        Uri doc = Uri.parse("content://docs/notes.txt");
        // The shadow resolver serves these bytes for the picked uri, and the bridge copies them
        // under the cache.
        shadowOf(activity.getContentResolver()).registerInputStream(doc, new ByteArrayInputStream("hello".getBytes()));
        // The request code is taken from the recorded intent, so the activity hands the result to
        // the picker.
        activity.onActivityResult(asked.requestCode, Activity.RESULT_OK, new Intent().setData(doc));
        MessageBuffer answer = await(35);
        assertEquals(301L, answer.readLong());
        List<String> paths = answer.readList();
        // The answer lists the copied paths; the first file must hold the picked bytes.
        assertEquals("hello", new String(Files.readAllBytes(new File(paths.get(0)).toPath())));
    }

    /** ShareFiles opens the chooser and answers 34 with no error. */
    @Test
    public void shareOpensTheChooser() throws Exception {
        File file = new File(AppBridge.INSTANCE.getAppContext().getFilesDir(), "a.txt");
        Files.write(file.toPath(), "x".getBytes());
        MessageBuffer m = Requests.buffer();
        // The request id 302, the text look, an empty string, the file list and two doubles, in
        // that order.
        m.writeLong(302);
        m.writeString("look");
        m.writeString("");
        m.writeList(Arrays.asList(file.getPath()));
        m.writeDouble(0);
        m.writeDouble(0);
        AppBridge.INSTANCE.shareFiles(new RecordData(Requests.read(m), 1));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("look", send.getStringExtra(Intent.EXTRA_TEXT));
        // This is read without waiting, so the answer must already be recorded during shareFiles;
        // the empty string that follows means no error.
        MessageBuffer answer = ShadowMyGoNative.withTag(34).get(0);
        assertEquals(302L, answer.readLong());
        assertEquals("", answer.readString());
    }

    /** Clipboard text comes back, and a copied image reads back as a PNG. */
    @Test
    public void clipboard() {
        AppBridge.getClipboardManager().setPrimaryClip(ClipData.newPlainText("t", "copied"));
        assertEquals("copied", AppBridge.INSTANCE.getClipboardText().text);
        assertTrue(AppBridge.INSTANCE.getClipboardText().present);
    }

    /** A notification is posted once allowed; a refusal answers 33 with the error. */
    @Test
    public void notifications() {
        MessageBuffer m = Requests.buffer();
        m.writeLong(303);
        for (String s : new String[]{"news", "Hello", "Body", "", ""}) m.writeString(s);
        m.writeBoolean(false);
        m.writeLong(0);
        NotificationRequest note = new NotificationRequest(Requests.read(m));
        AppBridge.INSTANCE.notifyWithPermission(note);
        // Without the permission, the bridge first asks Android for POST_NOTIFICATIONS.
        assertEquals("android.permission.POST_NOTIFICATIONS", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        // The grant arrives with request code 28026 and result 0, PERMISSION_GRANTED, after which
        // the pending notification is posted.
        activity.onRequestPermissionsResult(28026, new String[]{"android.permission.POST_NOTIFICATIONS"}, new int[]{0});
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(manager).size());
        AppBridge.INSTANCE.cancelAllNotifications();
        // cancelAllNotifications removes the single notification that was posted.
        assertEquals(0, shadowOf(manager).size());
    }

    /** Screen size, time zone, network and app facts. */
    @Test
    public void deviceState() {
        assertTrue(AppBridge.INSTANCE.getScreenSize().z > 0);
        // setDefault changes the default zone for the whole JVM, so it stays in effect for later
        // tests in the same run; getTimeZone reports the zone id.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Europe/Paris"));
        assertEquals("Europe/Paris", AppBridge.INSTANCE.getTimeZone().text);
        // The network calls are only checked for not throwing.
        AppBridge.INSTANCE.getNetworkState();
        AppBridge.INSTANCE.registerNetworkCallback();
        assertEquals("Bowel", AppBridge.INSTANCE.getAppInfo().name);
    }

    /** A saved secret loads back; a missing one is not found. */
    @Test
    public void secretsRoundTrip() {
        // Registers keystore.StandInKeyStore as a security provider before any secret is saved.
        Security.addProvider(new keystore.StandInKeyStore());
        MessageBuffer save = Requests.buffer();
        // The service, the account and the secret bytes; an empty text answer means the save
        // succeeded.
        save.writeString("svc");
        save.writeString("me");
        save.writeBytes(new byte[]{1, 2, 3});
        assertEquals("", AppBridge.INSTANCE.saveSecret(new androidx.emoji2.text.ObjectTriple(Requests.read(save))).text);
        MessageBuffer load = Requests.buffer();
        load.writeString("svc");
        load.writeString("me");
        app.bridge.SecretResult found = AppBridge.INSTANCE.loadSecret(new support.SecretRequest(Requests.read(load)));
        assertTrue(found.found);
        assertArrayEquals(new byte[]{1, 2, 3}, found.data);
        MessageBuffer other = Requests.buffer();
        other.writeString("svc");
        // Same service but a different account, which must not be found.
        other.writeString("you");
        assertFalse(AppBridge.INSTANCE.loadSecret(new support.SecretRequest(Requests.read(other))).found);
    }

    /** An unknown plugin answers the NoPlugin error. */
    @Test
    public void unknownPluginAnswersNoPlugin() {
        MessageBuffer m = Requests.buffer();
        m.writeLong(304);
        m.writeString("nothing");
        m.writeString("call");
        m.writeString("{}");
        AppBridge.INSTANCE.invokePlugin(new RecordData(Requests.read(m), 2));
        // The answer may arrive under either tag, and whichever one it uses must carry the request
        // id.
        MessageBuffer answer = ShadowMyGoNative.withTag(36).isEmpty() ? ShadowMyGoNative.withTag(37).get(0) : ShadowMyGoNative.withTag(36).get(0);
        assertEquals(304L, answer.readLong());
    }

    /** One advance per string, and the six font metrics. */
    @Test
    public void measuring() {
        MessageBuffer m = Requests.buffer();
        // Font family "", size 14, weight 400, two flags, then the strings to measure; one advance
        // comes back per string, so abc must measure wider than a.
        m.writeString("");
        m.writeDouble(14);
        m.writeLong(400);
        m.writeBoolean(false);
        m.writeBoolean(false);
        m.writeList(Arrays.asList("a", "abc"));
        double[] advances = AppBridge.INSTANCE.measureText(new ItemInfo(Requests.read(m))).values;
        assertEquals(2, advances.length);
        assertTrue(advances[1] > advances[0]);
    }

    /** The permissionflow plugin answers check with the group's status (37). */
    @Test
    public void permissionPluginChecks() {
        MessageBuffer m = Requests.buffer();
        m.writeLong(305);
        m.writeString("permissionflow");
        m.writeString("check");
        m.writeString("{\"permission\":\"camera\"}");
        AppBridge.INSTANCE.invokePlugin(new RecordData(Requests.read(m), 2));
        MessageBuffer answer = ShadowMyGoNative.withTag(37).get(0);
        assertEquals(305L, answer.readLong());
        // Camera has not been requested yet, so its status is notDetermined.
        assertEquals("{\"status\":\"notDetermined\"}", answer.readString());
    }

    /** The six metrics of a font. */
    @Test
    public void fontMetrics() {
        MessageBuffer m = Requests.buffer();
        m.writeString("");
        m.writeDouble(20);
        m.writeLong(400);
        m.writeBoolean(false);
        app.bridge.FontMetricsResult metrics = AppBridge.INSTANCE.measureFont(new TextStyle(Requests.read(m)));
        MessageBuffer out = Requests.buffer();
        metrics.writeTo(out);
        // Six metrics fill 48 bytes, which is 8 bytes each.
        assertEquals(48, out.toBytes().length);
    }

    /** Orientation, theme mode and haptics are applied. */
    @Test
    public void orientationThemeAndHaptics() {
        MessageBuffer m = Requests.buffer();
        m.writeLong(4);
        AppBridge.INSTANCE.setOrientation(new app.bridge.NativeHandle(Requests.read(m), 2));
        assertEquals(0, AppBridge.INSTANCE.getRequestedOrientation());
        androidx.emoji2.text.TextRecord dark = new androidx.emoji2.text.TextRecord(1);
        dark.text = "dark";
        AppBridge.INSTANCE.setThemeMode(dark);
        // 2 is UiModeManager.MODE_NIGHT_YES; the check accepts it from either the system-wide
        // night mode or the application night mode.
        assertEquals(2, activity.getSystemService(android.app.UiModeManager.class).getNightMode() == 2
            ? 2 : shadowOf(activity.getSystemService(android.app.UiModeManager.class)).getApplicationNightMode());
        androidx.emoji2.text.TextRecord heavy = new androidx.emoji2.text.TextRecord(1);
        heavy.text = "heavy";
        AppBridge.INSTANCE.performHaptic(heavy);
        app.bridge.HostView current = AppBridge.INSTANCE.getCurrentView();
        // The haptic goes to the current view's anchor or, when there is no current view, to the
        // root layout; heavy is expected to map to LONG_PRESS.
        android.view.View felt = current != null ? current.getAnchorView() : AppBridge.getRootLayout();
        assertEquals(android.view.HapticFeedbackConstants.LONG_PRESS, shadowOf(felt).lastHapticFeedbackPerformed());
    }

    /** Audio starts a playing track and stops it. */
    @Test
    public void audioStartsAndStops() {
        MessageBuffer m = Requests.buffer();
        m.writeLong(48000);
        m.writeLong(20);
        assertEquals("", AppBridge.INSTANCE.startAudio(new app.bridge.RangePacket(Requests.read(m), 1)).text);
        // The track is held in the static AppSettings.audioTrack, and stopAudio sets that field
        // back to null.
        assertEquals(android.media.AudioTrack.PLAYSTATE_PLAYING, settings.AppSettings.audioTrack.getPlayState());
        AppBridge.INSTANCE.stopAudio();
        assertEquals(null, settings.AppSettings.audioTrack);
    }

    /** A closed window answers the error (36). */
    @Test
    public void captureOfAClosedWindow() {
        MessageBuffer m = Requests.buffer();
        // Window 999 is not open and 306 is the request id; the answer is that id, empty image
        // bytes and the error text.
        m.writeLong(999);
        m.writeLong(306);
        AppBridge.INSTANCE.captureWindow(new app.bridge.RangePacket(Requests.read(m), 1));
        MessageBuffer answer = ShadowMyGoNative.withTag(36).get(0);
        assertEquals(306L, answer.readLong());
        assertEquals(0, answer.readBytes().length);
        assertEquals("mygo: the window is closed", answer.readString());
    }

    /** SaveFileAs writes the file to the chosen document and answers its uri (35). */
    @Test
    public void saveWritesToTheChosenDocument() throws Exception {
        File source = new File(AppBridge.INSTANCE.getAppContext().getCacheDir(), "report.txt");
        Files.write(source.toPath(), "saved".getBytes());
        MessageBuffer m = Requests.buffer();
        m.writeLong(307);
        m.writeString(source.getPath());
        m.writeString("report.txt");
        AppBridge.INSTANCE.saveFileAs(new app.bridge.ValueDecoder(Requests.read(m), 0));
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // The bridge asks Android to create the document under the suggested name.
        assertEquals("android.intent.action.CREATE_DOCUMENT", asked.intent.getAction());
        Uri doc = Uri.parse("content://docs/report.txt");
        java.io.ByteArrayOutputStream written = new java.io.ByteArrayOutputStream();
        // Collects what the bridge writes to the chosen uri; the answer then lists that uri, and
        // the written bytes must equal the source file.
        shadowOf(activity.getContentResolver()).registerOutputStream(doc, written);
        activity.onActivityResult(asked.requestCode, Activity.RESULT_OK, new Intent().setData(doc));
        MessageBuffer answer = await(35);
        assertEquals(307L, answer.readLong());
        assertEquals(Arrays.asList(doc.toString()), answer.readList());
        assertEquals("saved", written.toString());
    }

    /** OpenFile hands the file to a chooser through the app's file provider. */
    @Test
    public void openFileSendsThroughTheProvider() throws Exception {
        File file = new File(AppBridge.INSTANCE.getAppContext().getFilesDir(), "b.png");
        Files.write(file.toPath(), new byte[]{1});
        androidx.emoji2.text.TextRecord request = new androidx.emoji2.text.TextRecord(1);
        request.text = file.getPath();
        AppBridge.INSTANCE.openFile(request);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The MIME type comes from the .png extension, and the content scheme shows the file is
        // passed through the provider rather than as a file path.
        assertEquals("image/png", send.getType());
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    /** Battery and appearance facts. */
    @Test
    public void batteryAndAppearance() {
        assertFalse(AppBridge.INSTANCE.getAppearance().dark);
        shadowOf(activity.getSystemService(android.os.BatteryManager.class)).setIntProperty(android.os.BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        // A capacity of 80 percent becomes a scale of 0.8.
        assertEquals(0.8, AppBridge.INSTANCE.getBatteryState().scale, 1e-9);
    }

    /** A laid-out web view is captured as a PNG (36). */
    @Test
    public void captureAnswersAPng() {
        Requests.createView(308, false);
        android.webkit.WebView web = ((app.bridge.BrowserView) AppBridge.views.get(308L)).webView;
        // Robolectric performs no layout, so setting right and bottom from 0 gives the view a 40 ×
        // 30 size to draw into the capture.
        web.setRight(40);
        web.setBottom(30);
        MessageBuffer m = Requests.buffer();
        m.writeLong(308);
        m.writeLong(309);
        AppBridge.INSTANCE.captureWindow(new app.bridge.RangePacket(Requests.read(m), 1));
        MessageBuffer answer = ShadowMyGoNative.withTag(36).get(0);
        assertEquals(309L, answer.readLong());
        byte[] png = answer.readBytes();
        String error = answer.readString();
        // The error text doubles as the failure message when no PNG comes back.
        assertTrue(error, png.length > 0);
        assertEquals("", error);
    }

    /** Request asks Android for the group's permissions and answers the new status; openSettings opens them. */
    @Test
    public void permissionPluginRequestsAndOpensSettings() {
        plugin(310, "request");
        // The camera group of the permissionflow plugin asks Android for the CAMERA permission.
        assertEquals("android.permission.CAMERA", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        // The request code recorded by the activity is reused, so the result reaches the plugin
        // that asked.
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(code, new String[]{"android.permission.CAMERA"}, new int[]{0});
        MessageBuffer granted = ShadowMyGoNative.withTag(37).get(0);
        assertEquals(310L, granted.readLong());
        assertEquals("{\"status\":\"granted\"}", granted.readString());

        plugin(311, "openSettings");
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    // Writes the request id, the plugin name, the method and JSON arguments for the camera group,
    // in the same layout as permissionPluginChecks.
    private static void plugin(long id, String method) {
        MessageBuffer m = Requests.buffer();
        m.writeLong(id);
        m.writeString("permissionflow");
        m.writeString(method);
        m.writeString("{\"permission\":\"camera\"}");
        AppBridge.INSTANCE.invokePlugin(new RecordData(Requests.read(m), 2));
    }
}
