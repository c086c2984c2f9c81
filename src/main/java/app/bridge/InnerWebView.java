/*
 * Connects an Android SurfaceView to native rendering and input through the shared
 * NativeTextInputView `bridge`. Surface lifecycle calls set and clear the bridge's native window
 * handle, size and ready flag, and send resize events. Touch, hover, scroll and key input are
 * encoded as MessageBuffer byte messages and dispatched on the current looper. Autofill,
 * accessibility and IME connections are answered from the bridge's edit state. Call order matters:
 * surfaceCreated sets nativeWindow, and surfaceChanged and surfaceRedrawNeededAsync act on it only
 * when it is nonzero. surfaceDestroyed runs queued redraw callbacks before the window is released.
 */
package app.bridge;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewStructure;
import android.view.accessibility.AccessibilityNodeProvider;
import android.view.autofill.AutofillId;
import android.view.autofill.AutofillValue;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import app.nearby.NativeBridge;
import compat.SurfaceCompat;
import core.accessibility.NodeProviderAdapter;
import dev.mygo.MyGoNative;
import render.SurfaceFrameRate;
import settings.AppSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.collections.CollectionsKt;

/**
 * Registers itself as its own holder callback in the constructor, so the holder reports create,
 * change, destroy and the async redraw request here.
 */
public final class InnerWebView extends SurfaceView implements SurfaceHolder.Callback2 {
    /**
     * Shared with WebInputConnection and NodeProviderAdapter; it holds the native window handle,
     * view size, ready flag, edit state and queued redraw callbacks that the methods below read
     * and write.
     */
    public final NativeTextInputView bridge;

    public InnerWebView(Context context, NativeTextInputView bridge) {
        super(context);
        this.bridge = bridge;
        getHolder().addCallback(this);
        // Focusable in touch mode so a tap can give this view focus, which key events and the
        // input connection below depend on.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    public final void surfaceCreated(SurfaceHolder h) {
        // Takes focus only when nothing in the window holds it, so an already focused view keeps
        // its focus.
        if (getRootView().findFocus() == null) requestFocus();
        NativeTextInputView bridge = this.bridge;
        Surface surface = h.getSurface();
        // A nonzero handle here is what surfaceChanged, surfaceRedrawNeededAsync and
        // DisplayChangeListener test before sending anything to native code.
        bridge.nativeWindow = MyGoNative.nativeWindow(surface);
        // A new surface starts not ready, so surfaceRedrawNeededAsync queues its callback instead
        // of running it at once.
        bridge.surfaceReady = false;
        NativeTextInputView.updateRefreshRate(bridge, true);
        bridge.setDisplayListening(true);
    }

    @Override
    public final void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
        // Frame rate hints need API 30; API 31 and up use SurfaceFrameRate, and API 30 uses
        // SurfaceCompat.
        if (Build.VERSION.SDK_INT >= 30) {
            Display display = getDisplay();
            if (display != null) {
                Display.Mode[] modes = display.getSupportedModes();
                if (modes != null) {
                    // highest refresh rate the display supports
                    Float fMaxRate = null;
                    // An empty array is treated like null, so no frame rate is set; modes at 60,
                    // 120 and 90 Hz give 120.
                    Display.Mode[] nonEmptyModes = modes.length == 0 ? null : modes;
                    if (nonEmptyModes != null) {
                        float rate = nonEmptyModes[0].getRefreshRate();
                        int last = nonEmptyModes.length - 1;
                        if (1 <= last) {
                            int i = 1;
                            while (true) {
                                rate = Math.max(rate, modes[i].getRefreshRate());
                                if (i == last) {
                                    break;
                                } else {
                                    i++;
                                }
                            }
                        }
                        fMaxRate = Float.valueOf(rate);
                    }
                    if (fMaxRate != null) {
                        float maxRate = fMaxRate.floatValue();
                        Surface surface = h.getSurface();
                        // Any failure from the frame rate call is only logged, so the resize
                        // handling below still runs.
                        try {
                            if (Build.VERSION.SDK_INT >= 31) {
                                SurfaceFrameRate.setFrameRate(surface, maxRate);
                            } else {
                                SurfaceCompat.setFrameRate(surface, maxRate);
                            }
                        } catch (Throwable error) {
                            Log.w("mygo", error);
                        }
                    }
                }
            }
        }

        NativeTextInputView bridge = this.bridge;
        long nativeWindow = bridge.nativeWindow;
        // A resize is sent only once a native window exists and the size really changed; sizes are
        // divided by density, so 1080x2400 at density 2.75 goes out as about 392.7x872.7.
        if (nativeWindow != 0 && (width != bridge.viewWidth || height != bridge.viewHeight)) {
            bridge.viewWidth = width;
            bridge.viewHeight = height;
            // Clears readiness again, so redraw requests after a resize are queued until the
            // bridge marks the surface ready.
            bridge.surfaceReady = false;
            byte[] eventBytes = AppSettings.resizeEvent(bridge.viewId, nativeWindow, width / NativeTextInputView.getDensity(), height / NativeTextInputView.getDensity(), NativeTextInputView.getDensity(), bridge.refreshRate);
            NativeBridge.dispatchEvent(Looper.myLooper(), eventBytes);
        }
        // Layout update and frame request run on every change, even when no resize was sent.
        bridge.refresh();
        bridge.scheduleFrame();
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder h) {
        NativeTextInputView bridge = this.bridge;
        // Display listening stops first, then the pending actions run, and only after that is the
        // native window released.
        bridge.setDisplayListening(false);
        bridge.runPendingActions();
        bridge.releaseWindow();
    }

    /**
     * Empty; redraw handling lives in surfaceRedrawNeededAsync.
     */
    @Override
    public final void surfaceRedrawNeeded(SurfaceHolder h) {
    }

    @Override
    public final void surfaceRedrawNeededAsync(SurfaceHolder h, Runnable drawingFinished) {
        NativeTextInputView bridge = this.bridge;
        ArrayList<Runnable> actions = bridge.pendingActions;
        // With a native window that is not yet ready, drawingFinished is queued. Only the first
        // callback in an empty queue posts postRunnable after 4000 ms, so one timeout covers the
        // whole batch. In every other case the callback runs at once.
        if (!bridge.surfaceReady && bridge.nativeWindow != 0) {
            if (actions.isEmpty()) {
                bridge.handler.postDelayed(bridge.postRunnable, 4000L);
            }
            actions.add(drawingFinished);
            bridge.scheduleFrame();
        } else {
            drawingFinished.run();
        }
    }

    @Override
    public final void onProvideAutofillVirtualStructure(ViewStructure s, int flags) {
        // A virtual EditText child is reported only while the edit state is editable and has an
        // autofill hint; otherwise the structure has no children.
        s.setClassName(InnerWebView.class.getName());
        NativeTextInputView bridge = this.bridge;
        EditorSnapshot edit = bridge.editState;
        String autofillHint = NativeTextInputView.getAutofillHint(edit);
        if (!bridge.editState.editable || autofillHint == null) {
            return;
        }
        // addChildCount returns the index of the first new slot, which newChild then fills.
        ViewStructure child = s.newChild(s.addChildCount(1));
        AutofillId autofillId = s.getAutofillId();
        Objects.requireNonNull(autofillId);
        // The child id pairs this view's autofill id with bridge.virtualId, the same key that
        // autofill() looks up.
        child.setAutofillId(autofillId, bridge.virtualId);
        child.setClassName("android.widget.EditText");
        // Type 1 is AUTOFILL_TYPE_TEXT, which matches the text-only check in autofill();
        // visibility 0 below is VISIBLE.
        child.setAutofillType(1);
        child.setAutofillHints(new String[]{autofillHint});
        child.setInputType(NativeTextInputView.getInputType(bridge, edit));
        child.setDataIsSensitive(edit.sensitive);
        child.setVisibility(View.VISIBLE);
        child.setFocused(true);
        child.setFocusable(true);
        child.setEnabled(true);
        // Edit bounds are multiplied by density to get pixels, so left 10 at density 3 becomes 30;
        // scroll offsets are passed as 0.
        child.setDimens((int) (edit.left * NativeTextInputView.getDensity()), (int) (edit.top * NativeTextInputView.getDensity()), 0, 0, (int) (edit.width * NativeTextInputView.getDensity()), (int) (edit.height * NativeTextInputView.getDensity()));
        child.setAutofillValue(AutofillValue.forText(bridge.getEditableText(edit)));
    }

    @Override
    public final void autofill(SparseArray<AutofillValue> values) {
        NativeTextInputView bridge = this.bridge;
        AutofillValue autofillValue = values.get(bridge.virtualId);
        // Only the value for virtualId is used. It is sent as a text event carrying the current
        // revision, and only while the field is editable and the value is text.
        if (autofillValue != null && bridge.editState.editable && autofillValue.isText()) {
            NativeTextInputView.handleEvent(bridge, AppSettings.textEvent(bridge.viewId, true, bridge.editState.revision, autofillValue.getTextValue().toString()));
        }
    }

    @Override
    public final boolean onHoverEvent(MotionEvent e) {
        double density = NativeTextInputView.getDensity();
        // Hover goes out as a mouse pointer with id 0, and ACTION_HOVER_EXIT becomes cancel.
        // Coordinates are divided by density and event time goes from ms to seconds, so 1500 ms
        // becomes 1.5.
        byte[] eventBytes = AppSettings.pointerEvent(this.bridge.viewId, 0L, e.getActionMasked() == MotionEvent.ACTION_HOVER_EXIT ? "cancel" : "move", "mouse", e.getX() / density, e.getY() / density, 0.0d, 0L, e.getEventTime() / 1000.0d);
        NativeBridge.dispatchEvent(Looper.myLooper(), eventBytes);
        return true;
    }

    @Override
    public final boolean onGenericMotionEvent(MotionEvent e) {
        // scroll events from pointer sources
        if (e.isFromSource(InputDevice.SOURCE_CLASS_POINTER) && e.getActionMasked() == MotionEvent.ACTION_SCROLL) {
            double density = NativeTextInputView.getDensity();
            long viewId = this.bridge.viewId;
            double x = e.getX() / density;
            double y = e.getY() / density;
            // Axes 10 and 9 are horizontal and vertical scroll; they are negated and scaled by 48,
            // so one wheel notch down (vertical -1) gives scrollY 48.
            double scrollX = -e.getAxisValue(10) * 48.0d;
            double scrollY = -e.getAxisValue(9) * 48.0d;
            // After the kind and view id come four doubles, a bool and an empty string; the
            // message layout depends on this write order.
            MessageBuffer msgBuffer = NativeBridge.newMessage(48L, viewId);
            msgBuffer.writeDouble(x);
            msgBuffer.writeDouble(y);
            msgBuffer.writeDouble(scrollX);
            msgBuffer.writeDouble(scrollY);
            msgBuffer.writeBool(false);
            msgBuffer.writeString("");
            byte[] eventBytes = msgBuffer.toBytes();
            NativeBridge.dispatchEvent(Looper.myLooper(), eventBytes);
            return true;
        }
        return super.onGenericMotionEvent(e);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent e) {
        // handleKey is tried first, and the superclass sees only keys that handleKey reports
        // unhandled.
        if (handleKey(keyCode, e, true) || super.onKeyDown(keyCode, e)) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent e) {
        if (handleKey(keyCode, e, false) || super.onKeyUp(keyCode, e)) {
            return true;
        }
        return false;
    }

    /**
     * Returns whether the key was consumed. It returns false when the key has neither a name nor a
     * character, or when native code gives no reply.
     */
    public final boolean handleKey(int keyCode, KeyEvent e, boolean down) {
        // character the key produces without Ctrl and Meta
        int unicodeChar = e.getUnicodeChar(e.getMetaState() & ~0x77000);
        Integer unicode = unicodeChar <= 0 ? null : unicodeChar;
        String charText = unicode != null ? String.valueOf(Character.toChars(unicode.intValue())) : null;
        // A named key from KEY_CODES takes priority; otherwise the produced character stands in as
        // the key name.
        String key = (String) ((Map) NativeTextInputView.KEY_CODES).get(keyCode);
        if (key == null) {
            if (charText == null) {
                return false;
            }
            key = charText;
        }
        // Modifier bits are Shift 1, Ctrl 2, Alt 4 and Meta 8, so Ctrl+Shift gives 3.
        long modifiers = (e.isShiftPressed() ? 1L : 0L) | (e.isCtrlPressed() ? 2L : 0L) | (e.isAltPressed() ? 4L : 0L) | (e.isMetaPressed() ? 8L : 0L);
        // Uses the full meta state, unlike charText above, and is empty when no character results.
        String text = e.getUnicodeChar() > 0 ? new String(Character.toChars(e.getUnicodeChar())) : "";
        NativeTextInputView bridge = this.bridge;
        // printable key presses on an editable field are also committed as text
        boolean commitsText = down && bridge.editState.editable && !text.isEmpty() && (((Map) NativeTextInputView.KEY_CODES).get(keyCode) == null || keyCode == 62) && !e.isCtrlPressed() && !e.isMetaPressed();
        // keyCode 62 is KEYCODE_SPACE, the one named key still allowed to commit text.
        if (commitsText) {
            EditorSnapshot state = bridge.editState;
            // When a composing region exists (composeStart not negative), a selection event for
            // the current selection is handled before the key is sent.
            if (state.composingStart >= 0) {
                NativeTextInputView.handleEvent(bridge, AppSettings.selectionEvent(bridge.viewId, state.selectionStart, state.selectionEnd));
            }
        }
        long viewId = bridge.viewId;
        boolean isRepeat = e.getRepeatCount() > 0;
        MessageBuffer msgBuffer = new MessageBuffer();
        msgBuffer.writeKind(49L);
        msgBuffer.writeLong(viewId);
        msgBuffer.writeBool(down);
        msgBuffer.writeString(key);
        msgBuffer.writeString(text);
        msgBuffer.writeLong(modifiers);
        msgBuffer.writeBool(isRepeat);
        // Sent through the synchronous event call rather than dispatched, because the reply
        // decides the return value; the flag tells whether this is the main looper.
        byte[] replyBytes = MyGoNative.event(msgBuffer.toBytes(), Looper.myLooper() == Looper.getMainLooper());
        MessageBuffer reply = replyBytes != null ? new MessageBuffer(replyBytes) : null;
        // No reply counts as unhandled, so the superclass gets the key.
        if (reply == null) {
            return false;
        }
        boolean handled = reply.readBool();
        // For a committing key the native handled flag is ignored: the text goes out as a text
        // event and the key counts as consumed.
        if (!commitsText) {
            return handled;
        }
        NativeTextInputView.handleEvent(bridge, AppSettings.textEvent(bridge.viewId, false, 0L, text));
        return true;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent e) {
        // Only ACTION_DOWN is checked; childViews is scanned from its end backward.
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            int x = (int) e.getX();
            int y = (int) e.getY();
            NativeTextInputView bridge = this.bridge;
            List reversed = CollectionsKt.asReversed(bridge.childViews);
            if (!reversed.isEmpty()) {
                Iterator it = reversed.iterator();
                // a touch on a visible child goes to the child, unless it hits one of the child's rects
                children:
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    VisibilityController visibilityController = (VisibilityController) it.next();
                    // A child claims the touch when it is visible and its bounds
                    // contain the point, unless one of its pendingState rects also contains it; in
                    // that case the scan moves to the next child.
                    if (visibilityController.container.getVisibility() == View.VISIBLE && visibilityController.bounds.contains(x, y)) {
                        ArrayList<Rect> pendingState = visibilityController.pendingState;
                        if (pendingState != null && !pendingState.isEmpty()) {
                            Iterator<Rect> rects = pendingState.iterator();
                            while (rects.hasNext()) {
                                if (rects.next().contains(x, y)) {
                                    continue children;
                                }
                            }
                        }
                        // Repeats the outer check, so it always holds here; the point is sent in
                        // density units and false is returned, so this view does not take the
                        // gesture.
                        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                            long viewId = bridge.viewId;
                            double x2 = e.getX() / NativeTextInputView.getDensity();
                            double y2 = e.getY() / NativeTextInputView.getDensity();
                            MessageBuffer msgBuffer = NativeBridge.newMessage(13L, viewId);
                            msgBuffer.writeDouble(x2);
                            msgBuffer.writeDouble(y2);
                            byte[] eventBytes = msgBuffer.toBytes();
                            NativeBridge.dispatchEvent(Looper.myLooper(), eventBytes);
                        }
                        return false;
                    }
                }
            }
        }
        // Every other event goes through normal dispatch to onTouchEvent.
        return super.dispatchTouchEvent(e);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent e) {
        double density = NativeTextInputView.getDensity();
        int actionMasked = e.getActionMasked();
        NativeTextInputView bridge = this.bridge;
        // Down and pointer-down (0, 5) and up and pointer-up (1, 6) report only the pointer at the
        // action index. Move (2) and cancel (3) report every pointer. Anything else, outside (4)
        // included, is consumed without a message.
        switch (actionMasked) {
            case 0:
            case 5:
                sendPointer(e, bridge, density, e.getActionIndex(), "down");
                return true;
            case 1:
                sendPointer(e, bridge, density, e.getActionIndex(), "up");
                return true;
            case 2:
                int i = 0;
                while (i < e.getPointerCount()) {
                    sendPointer(e, bridge, density, i, "move");
                    i++;
                }
                return true;
            case 3:
                int i2 = 0;
                while (i2 < e.getPointerCount()) {
                    sendPointer(e, bridge, density, i2, "cancel");
                    i2++;
                }
                return true;
            case 4:
            default:
                return true;
            case 6:
                sendPointer(e, bridge, density, e.getActionIndex(), "up");
                return true;
        }
    }

    @Override
    public final AccessibilityNodeProvider getAccessibilityNodeProvider() {
        // A new adapter is built on every call, wrapping the same bridge.
        return new NodeProviderAdapter(this.bridge);
    }

    @Override
    public final boolean onCheckIsTextEditor() {
        // The IME treats this view as a text editor only while the edit state is editable.
        return this.bridge.editState.editable;
    }

    @Override
    public final InputConnection onCreateInputConnection(EditorInfo info) {
        NativeTextInputView bridge = this.bridge;
        EditorSnapshot state = bridge.editState;
        boolean editable = state.editable;
        // Returning null gives the keyboard no connection to a non-editable field.
        if (!editable) {
            return null;
        }
        int inputType = NativeTextInputView.getInputType(bridge, state);
        boolean multiline = state.multiline;
        String imeAction = state.imeAction;
        info.inputType = inputType;
        // Starts at IME_ACTION_DONE (6). Known names map to search 3, go 2, next 5 and send 4. An
        // unknown or empty name on a multiline field gives IME_ACTION_NONE (1).
        int action = 6;
        switch (imeAction) {
            case "search":
                action = 3;
                break;
            case "go":
                action = 2;
                break;
            case "done":
                break;
            case "next":
                action = 5;
                break;
            case "send":
                action = 4;
                break;
            default:
                if (multiline) {
                    action = 1;
                }
                break;
        }
        // no fullscreen editor, plus the chosen action
        info.imeOptions = 0x2000000 | action;
        // force an ASCII keyboard
        if ("ascii".equals(state.charset)) {
            info.imeOptions |= 0x80000000;
        }
        // let Enter insert a new line
        if (multiline && imeAction.length() == 0) {
            info.imeOptions |= 0x40000000;
        }
        // Selection offsets are narrowed from long to int.
        info.initialSelStart = (int) state.selectionStart;
        info.initialSelEnd = (int) state.selectionEnd;
        info.packageName = getContext().getPackageName();
        // A fresh connection is built on each call, sharing the bridge and this view.
        return new WebInputConnection(bridge, this);
    }

    /**
     * Tool type 2 (stylus) maps to pen, 3 (mouse) to mouse and any other type to touch. A button
     * state below 1 is sent as 1, so a finger touch still reports one button. Coordinates and time
     * are scaled as in onHoverEvent.
     */
    public static final void sendPointer(MotionEvent motionEvent, NativeTextInputView bridge, double density, int index, String action) {
        int toolType = motionEvent.getToolType(index);
        byte[] eventBytes = AppSettings.pointerEvent(bridge.viewId, motionEvent.getPointerId(index), action, toolType != 2 ? toolType != 3 ? "touch" : "mouse" : "pen", motionEvent.getX(index) / density, motionEvent.getY(index) / density, motionEvent.getPressure(index), motionEvent.getButtonState() >= 1 ? motionEvent.getButtonState() : 1L, motionEvent.getEventTime() / 1000.0d);
        NativeBridge.dispatchEvent(Looper.myLooper(), eventBytes);
    }
}
