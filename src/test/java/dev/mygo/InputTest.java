/*
 * Exercises the native text input view created as view 501 and its InnerWebView surface, checking
 * that events reach native as tagged messages. These cover keyboard, key, autofill, accessibility,
 * selection toolbar, surface, touch and frame events. Native's answers are supplied through
 * ShadowMyGoNative.replies, keyed by tag, and flow back into the view's edit state or into return
 * values. open() resets the recorded messages, builds the activity, creates the view and marks its
 * edit state editable, so each test starts from an editable input with tag counts at zero.
 */
package dev.mygo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;
import android.view.autofill.AutofillValue;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import app.bridge.AppBridge;
import app.bridge.InnerWebView;
import app.bridge.MessageBuffer;
import app.bridge.NativeTextInputView;
import app.bridge.SelectionCallback;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMyGoNative.class, ShadowNative.class}, instrumentedPackages = "dev.mygo")
public class InputTest {
    private NativeTextInputView input;
    private InnerWebView surface;

    @Before
    public void open() {
        ShadowMyGoNative.reset();
        Robolectric.buildActivity(MyGoActivity.class).setup();
        AppBridge.INSTANCE.createView(Requests.view(501, true, ""));
        input = (NativeTextInputView) AppBridge.views.get(501L);
        surface = (InnerWebView) input.textView;
        // Editable is set by hand here; keysAskNative turns it off again for its own path.
        input.editState.editable = true;
    }

    /** The edit state native answers with: text, its range, selection, composing range, caret. */
    private static byte[] editState(String text, long sel) {
        MessageBuffer m = Requests.buffer();
        m.writeString(text);
        m.writeLong(0);
        m.writeLong(text.length());
        m.writeLong(sel);
        m.writeLong(sel);
        m.writeLong(-1);
        m.writeLong(-1);
        for (int i = 0; i < 4; i++) m.writeDouble(0);
        return m.toBytes();
    }

    /** Typed text reaches native (50) and its reply's edit state updates the keyboard. */
    @Test
    public void typingReachesNativeAndItsStateComesBack() {
        InputConnection ic = surface.onCreateInputConnection(new EditorInfo());
        // The reply is registered before commitText so the edit state it returns is applied within
        // the same call.
        ShadowMyGoNative.replies.put(50L, m -> editState("a", 1));
        ic.commitText("a", 1);
        // The tag 50 message carries the view id, the replace flag false for typing, a long 0,
        // then the text.
        MessageBuffer typed = ShadowMyGoNative.withTag(50).get(0);
        assertEquals(501L, typed.readLong());
        assertFalse(typed.readBoolean());
        assertEquals(0L, typed.readLong());
        assertEquals("a", typed.readString());
        assertEquals("a", input.editState.text);
        assertEquals(1L, input.editState.selectionStart);

        // With replies cleared, setSelection still sends 0 to 1 under tag 51 but gets no edit
        // state back, so selectionStart stays 1 from the earlier reply: the local selection
        // changes only through native's answer.
        ShadowMyGoNative.replies.clear();
        ic.setSelection(0, 1);
        MessageBuffer selected = ShadowMyGoNative.withTag(51).get(0);
        assertEquals(501L, selected.readLong());
        assertEquals(0L, selected.readLong());
        assertEquals(1L, selected.readLong());
        assertEquals(1L, input.editState.selectionStart);
    }

    /** A key goes to native (49) and its reply says whether it was handled. */
    @Test
    public void keysAskNative() {
        // With editable off, Enter goes to native under tag 49, and a one-byte reply of 1 makes
        // onKeyDown return true.
        input.editState.editable = false;
        ShadowMyGoNative.replies.put(49L, m -> new byte[]{1});
        assertTrue(surface.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        MessageBuffer key = ShadowMyGoNative.withTag(49).get(0);
        assertEquals(501L, key.readLong());
        // The boolean after the view id is true for this key-down event.
        assertTrue(key.readBoolean());
        ShadowMyGoNative.replies.clear();
        // Without a registered reply the same key counts as unhandled, so onKeyDown returns false.
        assertFalse(surface.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
    }

    /** An autofilled value replaces the text (50 with replace set). */
    @Test
    public void autofillReplacesTheText() {
        SparseArray<AutofillValue> values = new SparseArray<>();
        // The value is keyed by input.virtualId, the id under which the surface finds this input.
        values.put(input.virtualId, AutofillValue.forText("me@example.org"));
        surface.autofill(values);
        MessageBuffer filled = ShadowMyGoNative.withTag(50).get(0);
        assertEquals(501L, filled.readLong());
        // true is the replace flag that typing sends as false; the long after it is skipped.
        assertTrue(filled.readBoolean());
        filled.readLong();
        assertEquals("me@example.org", filled.readString());
    }

    /** Native's node records (61) become virtual nodes; a click goes back as 62. */
    @Test
    public void accessibilityNodesAndActions() {
        // The reply wraps a byte block of node records, each an id, two longs, three strings, four
        // doubles and three longs; node 7 is labelled Send and a record with id 0 follows.
        ShadowMyGoNative.replies.put(61L, m -> {
            MessageBuffer nodes = Requests.buffer();
            for (long id : new long[]{7, 0}) {
                nodes.writeLong(id);
                nodes.writeLong(0);
                nodes.writeLong(1);
                nodes.writeString(id == 7 ? "Send" : "");
                nodes.writeString("");
                nodes.writeString("");
                for (int i = 0; i < 4; i++) nodes.writeDouble(10);
                nodes.writeLong(0);
                nodes.writeLong(0);
                nodes.writeLong(0);
            }
            MessageBuffer reply = Requests.buffer();
            reply.writeBytes(nodes.toBytes());
            return reply.toBytes();
        });
        AccessibilityNodeProvider provider = surface.getAccessibilityNodeProvider();
        // Requesting node 7 triggers the tag 61 query, and the node's text comes from its record's
        // first string.
        AccessibilityNodeInfo node = provider.createAccessibilityNodeInfo(7);
        assertEquals("Send", node.getText().toString());
        ShadowMyGoNative.replies.put(62L, m -> new byte[]{1});
        // A click goes out under tag 62 with the view id, the node id and the action name press;
        // the reply byte 1 makes performAction return true.
        assertTrue(provider.performAction(7, AccessibilityNodeInfo.ACTION_CLICK, null));
        MessageBuffer action = ShadowMyGoNative.withTag(62).get(0);
        assertEquals(501L, action.readLong());
        assertEquals(7L, action.readLong());
        assertEquals("press", action.readString());
    }

    /** The selection toolbar's items reach native as commands (54). */
    @Test
    public void selectionToolbarCommands() {
        // The request names view 501, the point 5, 5 and four commands; menu item 1 here yields
        // copy, the second name in the list.
        MessageBuffer m = Requests.buffer();
        m.writeLong(501);
        m.writeDouble(5);
        m.writeDouble(5);
        m.writeList(Arrays.asList("cut", "copy", "paste", "selectAll"));
        SelectionCallback callback = new SelectionCallback(new app.bridge.TextSelectionRequest(Requests.read(m)), input, new android.graphics.Rect());
        // The ActionMode is an empty implementation; the outcome is checked only through the tag
        // 54 message.
        callback.onActionItemClicked(new android.view.ActionMode() {
            public void setTitle(CharSequence t) { }
            public void setTitle(int r) { }
            public void setSubtitle(CharSequence s) { }
            public void setSubtitle(int r) { }
            public void setCustomView(android.view.View v) { }
            public void invalidate() { }
            public void finish() { }
            public android.view.Menu getMenu() { return null; }
            public CharSequence getTitle() { return null; }
            public CharSequence getSubtitle() { return null; }
            public android.view.View getCustomView() { return null; }
            public android.view.MenuInflater getMenuInflater() { return null; }
        }, new RoboMenuItem(1));
        MessageBuffer command = ShadowMyGoNative.withTag(54).get(0);
        assertEquals(501L, command.readLong());
        assertEquals("copy", command.readString());
    }

    /** The surface gets its native window, sends its size (45) and tells of its release (46). */
    @Test
    public void surfaceLifecycle() {
        SurfaceHolder holder = surface.getHolder();
        // surfaceCreated stores the native window handle, which the shadow makes 77, in
        // input.nativeWindow.
        surface.surfaceCreated(holder);
        assertEquals(77L, input.nativeWindow);
        // A size change sends tag 45 with the view id and that window handle.
        surface.surfaceChanged(holder, 0, 300, 200);
        MessageBuffer resized = ShadowMyGoNative.withTag(45).get(0);
        assertEquals(501L, resized.readLong());
        assertEquals(77L, resized.readLong());
        // Destroying the surface sends tag 46 with the view id and resets the handle to 0.
        surface.surfaceDestroyed(holder);
        assertEquals(501L, ShadowMyGoNative.withTag(46).get(0).readLong());
        assertEquals(0L, input.nativeWindow);
    }

    /** Touch (47), the mouse wheel (48), and a touch on a placed child view (13). */
    @Test
    public void touchWheelAndChildren() {
        long now = android.os.SystemClock.uptimeMillis();
        // A touch down sends tag 47 with the view id, a long that is skipped, and the action name
        // down.
        surface.onTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 20, 30, 0));
        MessageBuffer down = ShadowMyGoNative.withTag(47).get(0);
        assertEquals(501L, down.readLong());
        down.readLong();
        assertEquals("down", down.readString());

        android.view.MotionEvent.PointerProperties[] props = {new android.view.MotionEvent.PointerProperties()};
        android.view.MotionEvent.PointerCoords[] coords = {new android.view.MotionEvent.PointerCoords()};
        coords[0].setAxisValue(android.view.MotionEvent.AXIS_VSCROLL, 1f);
        // A mouse scroll with a vertical axis of 1; of the four doubles sent under tag 48 the
        // fourth is negative, so the wheel value reaches native with its sign reversed.
        android.view.MotionEvent wheel = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_SCROLL, 1, props, coords,
            0, 0, 1f, 1f, 0, 0, android.view.InputDevice.SOURCE_MOUSE, 0);
        assertTrue(surface.onGenericMotionEvent(wheel));
        MessageBuffer scrolled = ShadowMyGoNative.withTag(48).get(0);
        assertEquals(501L, scrolled.readLong());
        scrolled.readDouble();
        scrolled.readDouble();
        scrolled.readDouble();
        assertTrue(scrolled.readDouble() < 0);

        // View 502 is added as a child of 501, then placed by a block naming child 502 with two
        // rects of 0, 0, 100, 100 and a trailing long 0, wrapped under parent 501.
        AppBridge.INSTANCE.createView(Requests.view(502, false, ""));
        input.addChildView(AppBridge.views.get(502L));
        MessageBuffer places = Requests.buffer();
        places.writeLong(502);
        for (int rect = 0; rect < 2; rect++) for (double v : new double[]{0, 0, 100, 100}) places.writeDouble(v);
        places.writeLong(0);
        MessageBuffer m = Requests.buffer();
        m.writeLong(501);
        m.writeBytes(places.toBytes());
        AppBridge.INSTANCE.applyPlacements(new app.bridge.BitSetTree(Requests.read(m)));
        // Once placed, the child's container is visible, and a touch at 10, 10 inside it is not
        // consumed by the surface; tag 13 records parent id 501.
        assertEquals(android.view.View.VISIBLE, input.childViews.get(0).container.getVisibility());
        assertFalse(surface.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0)));
        assertEquals(501L, ShadowMyGoNative.withTag(13).get(0).readLong());
    }

    /** A scheduled frame tells native to draw (44), once per schedule. */
    @Test
    public void frames() {
        // Two schedules before the frame runs collapse into one, so idling 50 ms yields a single
        // tag 44 message.
        input.scheduleFrame();
        input.scheduleFrame();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        assertEquals(1, ShadowMyGoNative.withTag(44).size());
        assertEquals(501L, ShadowMyGoNative.withTag(44).get(0).readLong());
    }
}
