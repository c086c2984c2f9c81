/*
 * The edit state of a native-drawn text field: which field has focus and how the keyboard is to be
 * set up, the cached text slice from offset, the full text length, and the selection and composing
 * ranges. AppBridge.updateAutofill receives it from native, and NativeTextInputView.handleEvent
 * updates its text and ranges in place. The record's order is the order of the fields here.
 */
package app.bridge

class EditorSnapshot() {
    @JvmField var viewId = 0L
    @JvmField var fieldId = 0L
    @JvmField var focused = false
    @JvmField var editable = false
    @JvmField var sensitive = false
    @JvmField var multiline = false
    @JvmField var commitOnExit = false
    @JvmField var inputType = ""
    @JvmField var imeAction = ""
    @JvmField var capitalization = ""
    @JvmField var autocorrect = ""
    @JvmField var contentType = ""
    @JvmField var charset = ""
    @JvmField var keyboardRequest = 0L
    @JvmField var revision = 0L
    @JvmField var text = ""
    @JvmField var offset = 0L
    @JvmField var length = 0L
    @JvmField var selectionStart = 0L
    @JvmField var selectionEnd = 0L
    @JvmField var composingStart = -1L
    @JvmField var composingEnd = -1L
    @JvmField var left = 0.0
    @JvmField var top = 0.0
    @JvmField var width = 0.0
    @JvmField var height = 0.0


    constructor(m: MessageBuffer) : this() {
        viewId = m.readLong()
        fieldId = m.readLong()
        focused = m.readBoolean()
        editable = m.readBoolean()
        sensitive = m.readBoolean()
        multiline = m.readBoolean()
        commitOnExit = m.readBoolean()
        inputType = m.readString()
        imeAction = m.readString()
        capitalization = m.readString()
        autocorrect = m.readString()
        contentType = m.readString()
        charset = m.readString()
        keyboardRequest = m.readLong()
        revision = m.readLong()
        text = m.readString()
        offset = m.readLong()
        length = m.readLong()
        selectionStart = m.readLong()
        selectionEnd = m.readLong()
        composingStart = m.readLong()
        composingEnd = m.readLong()
        left = m.readDouble()
        top = m.readDouble()
        width = m.readDouble()
        height = m.readDouble()
    }
}
