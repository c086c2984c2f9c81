/*
 * Connects an IME to a NativeTextInputView. Edits, key presses and menu actions are turned into
 * command, insert, selection and composition messages, built with AppSettings helpers or
 * MessageBuffers. They are passed to NativeTextInputView.handleEvent. Read queries are answered
 * from the owner's cached editState and getTextInRange. editState's selectionStart and
 * selectionEnd may come in either order, so most methods take their min and max first. Every
 * editing method reports success whatever the receiver does with the event.
 */
package app.bridge;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

import settings.AppSettings;
import app.nearby.NativeBridge;
import kotlin.ranges.RangesKt;

public final class WebInputConnection extends BaseInputConnection {
    public final NativeTextInputView owner;

    public WebInputConnection(NativeTextInputView owner, InnerWebView view) {
        super(view, false);
        this.owner = owner;
    }

    @Override
    public boolean commitCompletion(CompletionInfo c) {
        CharSequence text = c.getText();
        if (text != null) {
            var outer = this.owner;
            NativeTextInputView.handleEvent(outer, AppSettings.insertText(outer.viewId, false, 0L, text.toString()));
        }
        return true;
    }

    @Override
    public boolean commitCorrection(CorrectionInfo c) {
        return true;
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        var outer = this.owner;
        NativeTextInputView.handleEvent(outer, AppSettings.insertText(outer.viewId, false, 0L, text.toString()));
        int length = text.length();
        // 1 is the default of a cursor right after the new text, so no extra selection message is
        // sent.
        if (newCursorPosition == 1) return true;
        var state = outer.editState;
        int cursor = (int) state.selectionEnd;
        // The formulas treat selectionEnd as the end of the inserted text; the result is clamped
        // to 0..length. Example: selectionEnd 10 and "abc" give 12 for newCursorPosition 3, and 7
        // for 0.
        long position = RangesKt.coerceIn(newCursorPosition > 0 ? (cursor + newCursorPosition) - 1
                : cursor - length + newCursorPosition, 0, (int) state.length);
        NativeTextInputView.handleEvent(outer, AppSettings.selection(outer.viewId, position, position));
        return true;
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        var outer = this.owner;
        MessageBuffer packet = NativeBridge.newMessage(0x35L, outer.viewId);
        packet.writeLong(beforeLength);
        packet.writeLong(afterLength);
        NativeTextInputView.handleEvent(outer, packet.build());
        return true;
    }

    @Override
    public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
        var outer = this.owner;
        var state = outer.editState;
        int start = (int) Math.min(state.selectionStart, state.selectionEnd);
        int end = (int) Math.max(state.selectionStart, state.selectionEnd);
        String before = outer.getTextInRange(Math.max(0, start - beforeLength * 2), start).toString();
        String after = outer.getTextInRange(end, Math.min((int) outer.editState.length, end + afterLength * 2)).toString();
        int beforeOffset = before.length() - before.offsetByCodePoints(before.length(), -Math.min((int) beforeLength, before.codePointCount(0, before.length())));
        int afterOffset = after.offsetByCodePoints(0, Math.min(afterLength, after.codePointCount(0, after.length())));
        MessageBuffer packet = NativeBridge.newMessage(0x35L, outer.viewId);
        packet.writeLong(beforeOffset);
        packet.writeLong(afterOffset);
        NativeTextInputView.handleEvent(outer, packet.build());
        return true;
    }

    @Override
    public boolean finishComposingText() {
        var outer = this.owner;
        long viewId = outer.viewId;
        MessageBuffer packet = new MessageBuffer();
        packet.writeType(0x34L);
        packet.writeLong(viewId);
        NativeTextInputView.handleEvent(outer, packet.build());
        return true;
    }

    @Override
    public int getCursorCapsMode(int reqModes) {
        var outer = this.owner;
        var state = outer.editState;
        int start = (int) Math.min(state.selectionStart, state.selectionEnd);
        int capsMode = TextUtils
                .getCapsMode(outer.getTextInRange(Math.max(0, start - 0x40), start).toString(), Math.min(start, 0x40), reqModes);
        return capsMode;
    }

    @Override
    public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
        var state = this.owner.editState;
        ExtractedText text = new ExtractedText();
        text.text = state.text;
        long offset = state.offset;
        text.startOffset = (int) offset;
        text.selectionStart = (int) state.selectionStart - (int) offset;
        text.selectionEnd = (int) state.selectionEnd - (int) offset;
        return text;
    }

    @Override
    public CharSequence getSelectedText(int flags) {
        var outer = this.owner;
        var state = outer.editState;
        int start = (int) Math.min(state.selectionStart, state.selectionEnd);
        int end = (int) Math.max(state.selectionStart, state.selectionEnd);
        // An empty selection yields null rather than an empty string.
        if (start == end) return null;
        return outer.getTextInRange(start, end);
    }

    @Override
    public CharSequence getTextAfterCursor(int n, int flags) {
        var outer = this.owner;
        var state = outer.editState;
        int end = (int) Math.max(state.selectionStart, state.selectionEnd);
        // The window runs from the selection's far end and is cut at the text length.
        return outer.getTextInRange(end, Math.min((int) state.length, end + n));
    }

    @Override
    public CharSequence getTextBeforeCursor(int n, int flags) {
        var outer = this.owner;
        var state = outer.editState;
        int start = (int) Math.min(state.selectionStart, state.selectionEnd);
        // The window ends at the selection's near end and is cut at 0.
        return outer.getTextInRange(Math.max(0, start - n), start);
    }

    @Override
    public boolean performContextMenuAction(int id) {
        var outer = this.owner;
        switch (id) {
            // Only these four standard ids are forwarded as named commands; any other id returns
            // false as unhandled.
            case android.R.id.selectAll:
                NativeTextInputView.handleEvent(outer, AppSettings.command(outer.viewId, "selectAll"));
                break;
            case android.R.id.cut:
                NativeTextInputView.handleEvent(outer, AppSettings.command(outer.viewId, "cut"));
                break;
            case android.R.id.copy:
                NativeTextInputView.handleEvent(outer, AppSettings.command(outer.viewId, "copy"));
                break;
            case android.R.id.paste:
                NativeTextInputView.handleEvent(outer, AppSettings.command(outer.viewId, "paste"));
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public boolean performEditorAction(int editorAction) {
        var outer = this.owner;
        // Every editor action, whatever its id, is sent as a newline command.
        NativeTextInputView.handleEvent(outer, AppSettings.command(outer.viewId, "newline"));
        return true;
    }

    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        var outer = this.owner;
        long viewId = outer.viewId;
        // Other actions return true without sending anything, so each press acts once.
        if (event.getAction() != KeyEvent.ACTION_DOWN) return true;
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_TAB:
                NativeTextInputView.handleEvent(outer, AppSettings.command(viewId, "tab"));
                break;
            case KeyEvent.KEYCODE_FORWARD_DEL:
                NativeTextInputView.handleEvent(outer, AppSettings.command(viewId, "deleteForward"));
                break;
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
            case KeyEvent.KEYCODE_ENTER:
                NativeTextInputView.handleEvent(outer, AppSettings.command(viewId, "newline"));
                break;
            case KeyEvent.KEYCODE_DEL:
                NativeTextInputView.handleEvent(outer, AppSettings.command(viewId, "deleteBackward"));
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                NativeTextInputView.handleEvent(outer, AppSettings.command(viewId, "up"));
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                NativeTextInputView.handleEvent(outer, AppSettings.command(viewId, "down"));
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                NativeTextInputView.handleEvent(outer, AppSettings.command(viewId, "left"));
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                NativeTextInputView.handleEvent(outer, AppSettings.command(viewId, "right"));
                break;
            default:
                // Unmapped keys insert their Unicode character if they have one; toChars gives two
                // chars for code points outside the BMP.
                if (event.getUnicodeChar() > 0) {
                    char[] ch = Character.toChars(event.getUnicodeChar());
                    NativeTextInputView.handleEvent(outer, AppSettings.insertText(outer.viewId, false, 0L, new String(ch)));
                }
                break;
        }
        return true;
    }

    @Override
    public boolean setComposingRegion(int start, int end) {
        int s = Math.min(start, end);
        if (s < 0) s = 0;
        int e = Math.max(start, end);
        var outer = this.owner;
        var state = outer.editState;
        if (e > (int) state.length) e = (int) state.length;
        if (s >= e) {
            finishComposingText();
            return true;
        }
        int caretStart = (int) Math.min(state.selectionStart, state.selectionEnd);
        int caretEnd = (int) Math.max(state.selectionStart, state.selectionEnd);
        // A selection that is not fully inside the region sends nothing, though true is still
        // returned.
        if (caretStart < s || caretEnd > e) return true;
        String text = outer.getTextInRange(s, e).toString();
        // Caret offsets are relative to the region start. Example: region 5..10 with the caret at
        // 7 sends 2 and 2.
        NativeTextInputView.handleEvent(outer, AppSettings.composition(outer.viewId, true, s, e, text,
                caretStart - s, caretEnd - s));
        return true;
    }

    @Override
    public boolean setComposingText(CharSequence text, int newCursorPosition) {
        // The caret goes to the end of the new text when newCursorPosition is positive and to its
        // start otherwise. Example: "abc" with 1 gives 3, with -2 gives 0.
        long length = text.length();
        long position = newCursorPosition > 0 ? length : 0L;
        var outer = this.owner;
        NativeTextInputView.handleEvent(outer, AppSettings.composition(outer.viewId, false, 0L, 0L, text.toString(), position, position));
        return true;
    }

    @Override
    public boolean setSelection(int start, int end) {
        var outer = this.owner;
        NativeTextInputView.handleEvent(outer, AppSettings.selection(outer.viewId, start, end));
        return true;
    }
}
