/*
 * Drives MyGoActivity under Robolectric and checks what reaches the native side, read back from
 * ShadowMyGoNative as MessageBuffers grouped by numeric tag. Each test first builds the activity,
 * then fires one kind of platform event (lifecycle step, memory trim, configuration change,
 * intent, back press, activity or permission result). It then asserts both the messages recorded
 * under a tag and the static bridge state left behind in AppBridge, PageNavigator, BrowserView or
 * BridgeRegistry. Tests set up the views, callbacks and pending requests they read themselves,
 * through Requests and the static maps.
 */
package dev.mygo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import app.bridge.AppBridge;
import app.bridge.MessageBuffer;
import java.util.Arrays;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The listed shadows replace the matching classes' behaviour in this run, and instrumentedPackages
 * makes Robolectric instrument dev.mygo so that those shadows also apply to the app's own classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMyGoNative.class, ShadowNative.class, ShadowFileChooserParams.class}, instrumentedPackages = "dev.mygo")
public class ActivityTest {
    // The recorded messages are static, so without this reset tag counts would carry over from
    // earlier tests and every size assertion below would be off.
    @Before
    public void reset() {
        ShadowMyGoNative.reset();
    }

    // Reads the leading field of a message as a boolean; each tag 2 and tag 3 message checked
    // below starts with such a flag.
    private static boolean flag(MessageBuffer m) {
        return m.readBoolean();
    }

    /** The lifecycle, memory, configuration and time-zone changes reach native. */
    @Test
    public void lifecycleReachesNative() {
        ActivityController<MyGoActivity> c = Robolectric.buildActivity(MyGoActivity.class).setup();
        c.pause().stop();
        // The expected list reads tag 3's first message, tag 2's first, tag 2's second, then tag
        // 3's second; each tag's two messages therefore carry opposite flags.
        assertEquals(Arrays.asList(false, true, false, true), Arrays.asList(
            flag(ShadowMyGoNative.withTag(3).get(0)), flag(ShadowMyGoNative.withTag(2).get(0)),
            flag(ShadowMyGoNative.withTag(2).get(1)), flag(ShadowMyGoNative.withTag(3).get(1))));
        MyGoActivity a = c.get();
        a.onLowMemory();
        a.onTrimMemory(10);
        a.onTrimMemory(20);
        a.onTrimMemory(60);
        // Four memory calls give three tag 8 messages, so exactly one of the four sends nothing.
        assertEquals(3, ShadowMyGoNative.withTag(8).size());

        // Copying the live configuration and changing only uiMode isolates a night-mode change,
        // which sends one tag 4 message.
        Configuration night = new Configuration(a.getResources().getConfiguration());
        night.uiMode = Configuration.UI_MODE_NIGHT_YES | Configuration.UI_MODE_TYPE_NORMAL;
        a.onConfigurationChanged(night);
        assertEquals(1, ShadowMyGoNative.withTag(4).size());
        // The French configuration is copied from the night one, so only the locale differs: tag 5
        // gains one message while tag 4 stays at one, showing a locale change does not resend the
        // ui-mode message.
        Configuration french = new Configuration(night);
        french.setLocale(Locale.FRANCE);
        a.onConfigurationChanged(french);
        assertEquals(1, ShadowMyGoNative.withTag(5).size());
        assertEquals(1, ShadowMyGoNative.withTag(4).size());

        // The default zone is changed before the broadcast, and the main looper is idled so the
        // receiver runs before tag 6 is counted.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Tokyo"));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowMyGoNative.withTag(6).size());
    }

    /** A VIEW intent's uri and a notification's tag are sent once. */
    @Test
    public void intentsReachNativeOnce() {
        // The notification extra rides on the same VIEW intent as the uri, so one launch produces
        // both the tag 7 uri list and the tag 43 string.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("bowel://open/1")).putExtra("mygo.notification", "t9");
        ActivityController<MyGoActivity> c = Robolectric.buildActivity(MyGoActivity.class, view).setup();
        assertEquals(Arrays.asList("bowel://open/1"), ShadowMyGoNative.withTag(7).get(0).readList());
        assertEquals("t9", ShadowMyGoNative.withTag(43).get(0).readString());
        // After sending, the extra is no longer on the activity's intent.
        assertNull(c.get().getIntent().getStringExtra("mygo.notification"));

        // Restoring a second activity from a saved bundle with the same intent leaves both tags at
        // one message, so a restored launch does not resend the uri or the notification tag.
        Bundle saved = new Bundle();
        c.saveInstanceState(saved);
        Robolectric.buildActivity(MyGoActivity.class, view).setup(saved);
        assertEquals(1, ShadowMyGoNative.withTag(7).size());
        assertEquals(1, ShadowMyGoNative.withTag(43).size());

        // A new intent on the running activity is sent even so, becoming the second tag 7 message.
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("bowel://open/2")));
        assertEquals(Arrays.asList("bowel://open/2"), ShadowMyGoNative.withTag(7).get(1).readList());
    }

    /** Back pops the top page, then steps the web view back, then leaves the press to native. */
    @Test
    public void backPopsThenStepsBack() {
        ActivityController<MyGoActivity> c = Robolectric.buildActivity(MyGoActivity.class).setup();
        // Pushing view 102 onto view 101's stack gives two pages, the root and the pushed one, and
        // after the push the back callback is enabled.
        Requests.createView(101, false);
        Requests.createView(102, false);
        Requests.push(101, 102, "Second");
        app.bridge.PageHost stack = app.bridge.PageNavigator.stacks.get(101L);
        assertEquals(2, stack.getPages().size());
        assertTrue(AppBridge.backPressedCallback.isEnabled());
        // The press goes through the dispatcher to the enabled callback; idling the main looper
        // lets the pop complete before the pages are counted again.
        c.get().getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, stack.getPages().size());

        // With only the root page left, the next press turns to the root's web view instead of
        // popping.
        app.bridge.BrowserView web = (app.bridge.BrowserView) AppBridge.views.get(101L);
        web.webView.loadUrl("https://a.localhost/1");
        web.webView.loadUrl("https://a.localhost/2");
        // canGoBack is forced true on the shadow so the callback takes the go-back branch rather
        // than leaving the press to native.
        shadowOf(web.webView).setCanGoBack(true);
        // Called on the callback directly, so the single goBack counted comes from this one press.
        AppBridge.backPressedCallback.handleOnBackPressed();
        assertEquals(1, shadowOf(web.webView).getGoBackInvocations());
    }

    /** Each waiting result is answered once and removed. */
    @Test
    public void resultsAreAnsweredOnce() {
        MyGoActivity a = Robolectric.buildActivity(MyGoActivity.class).setup().get();
        Uri[][] picked = new Uri[1][];
        app.bridge.BrowserView.fileCallback = value -> picked[0] = value;
        // Result code 28027 is routed to BrowserView.fileCallback with the intent's data uri as a
        // one-element array; the callback is then cleared so a later result cannot reach it.
        a.onActivityResult(28027, android.app.Activity.RESULT_OK, new Intent().setData(Uri.parse("content://x/1")));
        assertEquals(Uri.parse("content://x/1"), picked[0][0]);
        assertNull(app.bridge.BrowserView.fileCallback);

        int[] calls = new int[1];
        // A handler under request 41 runs on the first result only; the second result for 41 finds
        // no handler, so the count stays 1.
        app.bridge.BridgeRegistry.handlers.put(41, (callback.Callback) (code, data) -> calls[0]++);
        a.onActivityResult(41, 0, null);
        a.onActivityResult(41, 0, null);
        assertEquals(1, calls[0]);

        // Even a cancelled pick for request 42 answers native under tag 35, with the request's id
        // 7 and an empty uri list.
        AppBridge.pendingOpenRequests.put(42, new app.bridge.PickRequest(7L, false));
        a.onActivityResult(42, android.app.Activity.RESULT_CANCELED, null);
        MessageBuffer reply = ShadowMyGoNative.withTag(35).get(0);
        assertEquals(7L, reply.readLong());
        assertTrue(reply.readList().isEmpty());

        Boolean[] granted = new Boolean[1];
        app.bridge.BridgeRegistry.permissionCallbacks.put(43, (kotlin.jvm.functions.Function1<Boolean, kotlin.Unit>) g -> {
            granted[0] = g;
            return kotlin.Unit.INSTANCE;
        });
        // The results are 0 and -1, PackageManager's granted and denied; with one denied the
        // callback receives false and is removed from the map afterwards.
        a.onRequestPermissionsResult(43, new String[]{"p"}, new int[]{0, -1});
        assertFalse(granted[0]);
        assertFalse(app.bridge.BridgeRegistry.permissionCallbacks.containsKey(43));

        boolean[] grant = new boolean[2];
        // Request code 28028 answers BrowserView.pendingPermissionRequest: a granted result calls
        // grant, seen in grant[0], and the pending request is cleared.
        app.bridge.BrowserView.pendingPermissionRequest = new android.webkit.PermissionRequest() {
            public Uri getOrigin() { return null; }
            public String[] getResources() { return new String[0]; }
            public void grant(String[] r) { grant[0] = true; }
            public void deny() { grant[1] = true; }
        };
        a.onRequestPermissionsResult(28028, new String[]{"c"}, new int[]{0});
        assertTrue(grant[0]);
        assertNull(app.bridge.BrowserView.pendingPermissionRequest);

        // The note buffer is built field by field in the layout NotificationRequest reads: an id,
        // five strings, a boolean and a long; only the id 9 is checked in the reply.
        MessageBuffer note = Requests.buffer();
        note.writeLong(9L);
        for (int i = 0; i < 5; i++) note.writeString("n");
        note.writeBoolean(false);
        note.writeLong(0L);
        AppBridge.pendingPermissionRequests.add(new app.bridge.NotificationRequest(Requests.read(note)));
        // A denied result for 28026 fails the queued notification request under tag 33 with its id
        // and a fixed message, and empties the queue.
        a.onRequestPermissionsResult(28026, new String[]{"n"}, new int[]{-1});
        MessageBuffer refused = ShadowMyGoNative.withTag(33).get(0);
        assertEquals(9L, refused.readLong());
        assertEquals("mygo: notifications are not allowed", refused.readString());
        assertTrue(AppBridge.pendingPermissionRequests.isEmpty());
    }

    /** A ui-mode change rebuilds each page's toolbar with its title and menu before 4 goes out. */
    @Test
    public void uiModeChangeRebuildsToolbars() {
        MyGoActivity a = Robolectric.buildActivity(MyGoActivity.class).setup().get();
        Requests.createView(111, false);
        Requests.createView(112, false);
        Requests.push(111, 112, "Kept");
        // The menu buffer targets view 112 with one item titled Share, followed by an empty list
        // and a list holding one empty string, which are not checked here.
        MessageBuffer menu = Requests.buffer();
        menu.writeLong(112);
        menu.writeList(Arrays.asList("Share"));
        menu.writeList(java.util.Collections.emptyList());
        menu.writeList(Arrays.asList(""));
        AppBridge.INSTANCE.applyWindowOptions(new app.bridge.DataBlock(Requests.read(menu)));
        // Index 1 is the pushed page; its toolbar reference is kept so the rebuild can be detected
        // by identity.
        app.bridge.PanelHolder page = app.bridge.PageNavigator.stacks.get(112L).getPages().get(1);
        androidx.appcompat.widget.Toolbar before = page.toolbar;
        Configuration night = new Configuration(a.getResources().getConfiguration());
        night.uiMode = Configuration.UI_MODE_NIGHT_YES | Configuration.UI_MODE_TYPE_NORMAL;
        a.onConfigurationChanged(night);
        // A different toolbar object that still shows the pushed title and the Share item means
        // the title and menu were reapplied after the rebuild, and tag 4 is still sent once.
        assertTrue(page.toolbar != before);
        assertEquals("Kept", page.toolbar.getTitle().toString());
        assertEquals("Share", page.toolbar.getMenu().getItem(0).getTitle().toString());
        assertEquals(1, ShadowMyGoNative.withTag(4).size());
    }
}
