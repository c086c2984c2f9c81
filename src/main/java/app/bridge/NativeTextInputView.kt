/*
 * Hosts a text input whose editing state lives on the native side, shown through an InnerWebView
 * inside a PreDrawLayout container that serves as the anchor view. The companion's handleEvent
 * sends an event to MyGoNative and stores the returned text slice, selection and composing ranges
 * in editState. It then notifies autofill and, only when the ranges moved, the input method.
 * getInputType and getAutofillHint turn snapshot strings into Android input flags and hints. Frame
 * callbacks, the display listener, queued actions and the native window are each started lazily,
 * and onReset tears them down together.
 */
package app.bridge

import android.content.Context
import android.content.MutableContextWrapper
import android.graphics.Rect
import android.hardware.display.DisplayManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.view.ActionMode
import android.view.Choreographer
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.autofill.AutofillManager
import android.view.autofill.AutofillValue
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.Magnifier
import app.nearby.NativeBridge
import settings.AppSettings
import dev.mygo.MyGoNative

class NativeTextInputView(c: MutableContextWrapper, @JvmField val viewId: Long) :
    HostView(c, viewId) {
    /**
     * Zero means no native window is held; releaseWindow does nothing then, and it resets the
     * field to zero after releasing.
     */
    @JvmField
    var nativeWindow = 0L
    @JvmField
    val textView: InnerWebView = InnerWebView(c, this)
    @JvmField
    val container = PreDrawLayout(c, this).also {
        it.addView(
            textView,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
    }
    @JvmField
    val inputListener = VisibilityPreDrawListener(this)
    @JvmField
    var frameScheduled = false
    val frameCallback = FrameTask(0, this)
    /**
     * Starts at 0.0, so the first updateRefreshRate call with any real rate sees a change and
     * sends metrics.
     */
    @JvmField
    var refreshRate = 0.0
    @JvmField
    val pendingActions = ArrayList<java.lang.Runnable>()
    @JvmField
    val handler = Handler(Looper.getMainLooper())
    @JvmField
    val postRunnable = DelayedAction(this, 0)
    var listening = false
    var dirty = false
    val displayListener = DisplayChangeListener(this)
    /**
     * text holds only the slice of the full value from offset to length, not necessarily the
     * whole content.
     */
    @JvmField
    var editState = EditorSnapshot()
    /**
     * Pixel sizes copied from textView when updateRefreshRate is forced; they are divided by
     * density before being sent.
     */
    @JvmField
    var viewWidth = 0
    @JvmField
    var viewHeight = 0
    @JvmField
    val childViews = mutableListOf<VisibilityController>()
    @JvmField
    var actionMode: ActionMode? = null
    var magnifier: Magnifier? = null

    override fun getAnchorView(): View {
        return container
    }

    override fun onStateChanged(state: Int) {
        container.setBackgroundColor(state)
    }

    /**
     * Frame and display callbacks are removed first. Pending actions then run before
     * releaseWindow, so they still see nativeWindow set.
     */
    override fun onReset() {
        if (frameScheduled) {
            Choreographer.getInstance().removeFrameCallback(frameCallback)
            frameScheduled = false
        }
        setDisplayListening(false)
        runPendingActions()
        releaseWindow()
    }

    /**
     * Cancels the posted postRunnable and runs the queued actions at once. The list is copied and
     * cleared before the run, so an action that queues another adds it to the emptied list for a
     * later pass instead of disturbing this loop.
     */
    fun runPendingActions() {
        handler.removeCallbacks(postRunnable)
        val pending = pendingActions
        if (pending.isEmpty()) return
        val copy = ArrayList(pending)
        pending.clear()
        for (action in copy) {
            action.run()
        }
    }

    fun setDisplayListening(r: Boolean) {
        // Calling this with the current value does nothing, so the listener is never registered
        // twice or unregistered while absent. Callbacks are delivered on the main-looper handler.
        if (r == listening) return
        listening = r
        val dm = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        val l = displayListener
        if (r) {
            dm.registerDisplayListener(l, handler)
        } else {
            dm.unregisterDisplayListener(l)
        }
    }

    fun releaseWindow() {
        if (nativeWindow == 0L) return
        val writer = MessageBuffer()
        // The message carries only the view id after its type, and native is told before its
        // window is released.
        writer.writeType(46)
        writer.writeLong(viewId)
        val result = MyGoNative.event(writer.toByteArray(), Looper.myLooper() == Looper.getMainLooper())
        if (result != null) {
            // the response is decoded but not used
            MessageBuffer(result)
        }
        MyGoNative.releaseNativeWindow(nativeWindow)
        nativeWindow = 0L
    }

    fun scheduleFrame() {
        // Posts at most one frame callback while frameScheduled is set.
        if (frameScheduled) return
        frameScheduled = true
        Choreographer.getInstance().postFrameCallback(frameCallback)
    }

    fun forwardTouchEvent(src: MotionEvent, container: TouchInterceptLayout) {
        val containerPos = IntArray(2)
        val webPos = IntArray(2)
        container.getLocationInWindow(containerPos)
        val wv = this.textView
        wv.getLocationInWindow(webPos)
        // The copy keeps the caller's event unchanged. It is shifted by the container's window
        // position minus the web view's: with the container at y=100 and the web view at y=150, a
        // touch at y=20 becomes y=-30 for the web view. The copy is recycled after dispatch.
        val forwarded = MotionEvent.obtain(src)
        forwarded.offsetLocation(
            (containerPos[0] - webPos[0]).toFloat(),
            (containerPos[1] - webPos[1]).toFloat()
        )
        wv.onTouchEvent(forwarded)
        forwarded.recycle()
    }

    fun addChildView(cv: HostView) {
        cv.owner = this
        val cvContainer = cv.getAnchorView()
        // The anchor is detached from any previous parent first, since a view that already has a
        // parent cannot be added to another ViewGroup.
        val parent = cvContainer.parent

        (parent as? ViewGroup)?.removeView(cvContainer)

        val wrapper = FrameLayout(context)
        wrapper.setClipChildren(true)
        wrapper.addView(cvContainer, FrameLayout.LayoutParams(0, 0))

        // Index 0 places the wrapper beneath the existing children, including the text view added
        // at construction. Both the wrapper and the anchor start with a 0x0 layout size.
        container.addView(
            wrapper, 0,
            FrameLayout.LayoutParams(0, 0)
        )

        // DelayedAction with code 1 is posted only when the first child is added.
        if (childViews.isEmpty()) {
            container.post(DelayedAction(this, 1))
        }

        val controller = VisibilityController(cv, wrapper)
        // Each child starts hidden until its controller is made visible.
        controller.setVisible(false)
        childViews.add(controller)
    }

    fun getEditableText(s: EditorSnapshot): String {
        // Returns the cached text as-is when it already spans offset 0 to textEnd. Otherwise it
        // builds the range 0 to textEnd through getTextInRange, which may call native.
        return if (s.offset == 0L && s.text.length.toLong() == s.length) {
            s.text
        } else {
            getTextInRange(0, s.length.toInt()).toString()
        }
    }

    fun getTextInRange(start: Int, end: Int): String {
        val s = editState
        // offset and length are start and end measured from textStart. Example: textStart 10 with
        // 20 cached chars gives substring(2, 5) for range 12..15, while range 5..15 gives offset
        // -5 and goes to native.
        val offset = start - s.offset.toInt()
        val length = end - s.offset.toInt()
        val result: String
        if (offset >= 0 && length <= s.text.length && offset <= length) {
            result = s.text.substring(offset, length)
        } else {
            // text outside the cached window is fetched from native
            val writer = NativeBridge.newMessage(57, viewId)
            writer.writeLong(start.toLong())
            writer.writeLong(end.toLong())
            val response = MyGoNative.event(writer.toByteArray(), Looper.myLooper() == Looper.getMainLooper())
            val reader = if (response != null) MessageBuffer(response) else null
            // A missing response yields an empty string. Otherwise only the leading string is
            // returned, and the two longs after it are read and dropped.
            return if (reader == null) {
                ""
            } else {
                val text = reader.readString()
                reader.readLong()
                reader.readLong()
                text
            }
        }
        return result
    }

    var ignoreInput = false
    @JvmField
    var nodes: List<VirtualNodeInfo>? = null
    @JvmField
    var handlesBack = false
    @JvmField
    var surfaceReady = false
    @JvmField
    var lastEventId = -1
    @JvmField
    val virtualId = 1

    companion object {
        @JvmField
        val KEY_CODES = mapOf(
            66 to "Enter",
            111 to "Escape",
            67 to "Backspace",
            61 to "Tab",
            62 to "Space",
            112 to "Delete",
            122 to "Home",
            123 to "End",
            92 to "PageUp",
            93 to "PageDown",
            21 to "ArrowLeft",
            22 to "ArrowRight",
            19 to "ArrowUp",
            20 to "ArrowDown",
            23 to "Enter",
        )

        @JvmStatic
        fun getDensity(): Double {
            return AppBridge.getDensity().toDouble()
        }

        /**
         * Decodes the response in a fixed order: text, its start and end, selection start and end,
         * composing start and end, then four doubles that are skipped. The snapshot is updated in
         * place, so host.editState keeps the same object. Nothing changes when native returns
         * null.
         */
        @JvmStatic
        fun handleEvent(host: NativeTextInputView, payload: ByteArray) {
            val ctx = host.context
            val response = MyGoNative.event(payload, Looper.myLooper() == Looper.getMainLooper())
            val reader = if (response != null) MessageBuffer(response) else null
            if (reader != null) {
                val newText = reader.readString()
                val newTextStart = reader.readLong()
                val newTextEnd = reader.readLong()
                val newSelStart = reader.readLong()
                val newSelEnd = reader.readLong()
                val newComposeStart = reader.readLong()
                val newComposeEnd = reader.readLong()
                reader.readDouble()
                reader.readDouble()
                reader.readDouble()
                reader.readDouble()
                val oldState = host.editState
                // True when the selection and composing ranges are unchanged; a text-only change
                // then skips updateSelection.
                val sel = newSelStart == oldState.selectionStart &&
                        newSelEnd == oldState.selectionEnd &&
                        newComposeStart == oldState.composingStart &&
                        newComposeEnd == oldState.composingEnd
                oldState.text = newText
                oldState.offset = newTextStart
                oldState.length = newTextEnd
                oldState.selectionStart = newSelStart
                oldState.selectionEnd = newSelEnd
                oldState.composingStart = newComposeStart
                oldState.composingEnd = newComposeEnd
                val s = oldState
                // Autofill hears about the new value only for fields with a mapped hint, and it
                // receives the full editable text under host.virtualId.
                if (getAutofillHint(s) != null) {
                    val afm = ctx.getSystemService(AutofillManager::class.java)
                    if (afm != null) {
                        afm.notifyValueChanged(
                            host.textView,
                            host.virtualId,
                            AutofillValue.forText(host.getEditableText(s))
                        )
                    }
                }
                if (!sel) {
                    val imm = ctx.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.updateSelection(
                        host.textView, s.selectionStart.toInt(), s.selectionEnd.toInt(),
                        s.composingStart.toInt(), s.composingEnd.toInt()
                    )
                }
            }
        }

        @JvmStatic
        fun getInputType(host: NativeTextInputView, s: EditorSnapshot): Int {
            // An unknown or empty inputType falls back to the plain text class.
            val type = when (s.inputType) {
                "text" -> InputType.TYPE_CLASS_TEXT
                "number" -> InputType.TYPE_CLASS_NUMBER
                "email" -> InputType.TYPE_CLASS_TEXT or
                        InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS

                "url" -> InputType.TYPE_CLASS_TEXT or
                        InputType.TYPE_TEXT_VARIATION_URI

                "decimal" -> InputType.TYPE_CLASS_NUMBER or
                        InputType.TYPE_NUMBER_FLAG_SIGNED or
                        InputType.TYPE_NUMBER_FLAG_DECIMAL

                "phone" -> InputType.TYPE_CLASS_PHONE
                else -> InputType.TYPE_CLASS_TEXT
            }
            // Passwords drop every other flag and keep only the class. "decimal" becomes the
            // number class with the number password variation, and any other class gets the text
            // password variation.
            if (s.sensitive) {
                return if (type and InputType.TYPE_MASK_CLASS == InputType.TYPE_CLASS_NUMBER) {
                    InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
                } else {
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                }
            }
            // Number and phone classes are returned without capitalization or correction flags,
            // which apply only to text.
            if (type and InputType.TYPE_MASK_CLASS != InputType.TYPE_CLASS_TEXT) {
                return type
            }
            var flags = type
            if (s.multiline) {
                flags = flags or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            }
            // An empty inputType counts as search, like "search", and defaults to sentence
            // capitalization and auto-correct. Example: empty type, capitalization "none" and
            // unset autoCorrect give the text class plus auto-correct only.
            val isSearch = s.inputType.isEmpty() || s.inputType == "search"
            flags = flags or when (s.capitalization) {
                "none" -> 0
                "sentences" -> InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                "words" -> InputType.TYPE_TEXT_FLAG_CAP_WORDS
                "characters" -> InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                else -> if (isSearch) InputType.TYPE_TEXT_FLAG_CAP_SENTENCES else 0
            }
            return flags or when (s.autocorrect) {
                "off" -> InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                "on" -> InputType.TYPE_TEXT_FLAG_AUTO_CORRECT
                else -> if (isSearch) {
                    InputType.TYPE_TEXT_FLAG_AUTO_CORRECT
                } else {
                    0
                }
            }
        }

        @JvmStatic
        fun getAutofillHint(s: EditorSnapshot): String? {
            return when (s.contentType) {
                "address" -> View.AUTOFILL_HINT_POSTAL_ADDRESS
                "creditCard" -> View.AUTOFILL_HINT_CREDIT_CARD_NUMBER
                "email" -> View.AUTOFILL_HINT_EMAIL_ADDRESS
                "name" -> View.AUTOFILL_HINT_NAME
                "newPassword", "password" -> View.AUTOFILL_HINT_PASSWORD
                "oneTimeCode" -> "smsOTPCode"
                "phone" -> View.AUTOFILL_HINT_PHONE
                "postalCode" -> View.AUTOFILL_HINT_POSTAL_CODE
                "username" -> View.AUTOFILL_HINT_USERNAME
                else -> null
            }
        }

        /**
         * Reads x, y, width and height in that order and scales them by d into pixel edges,
         * truncating toward zero. Example: x 10, y 20, w 30, h 40 at d 2 gives Rect(20, 40, 80,
         * 120).
         */
        @JvmStatic
        fun readRect(buffer: MessageBuffer, d: Double): Rect {
            val x = buffer.readDouble()
            val y = buffer.readDouble()
            val w = buffer.readDouble()
            val h = buffer.readDouble()
            return Rect(
                (x * d).toInt(),
                (y * d).toInt(),
                ((x + w) * d).toInt(),
                ((y + h) * d).toInt()
            )
        }

        /**
         * type is passed as the virtual child id of the event's source. The event is routed
         * through the web view's parent, and nothing is sent when that parent is not a ViewGroup.
         */
        @JvmStatic
        fun sendAccessibilityEvent(host: NativeTextInputView, type: Int, eventType: Int) {
            val webView = host.textView
            val event = if (Build.VERSION.SDK_INT >= 30) {
                AccessibilityEvent(eventType)
            } else {
                AccessibilityEvent.obtain(eventType)
            }
            event.packageName = host.context.packageName
            event.setSource(webView, type)
            val parent = webView.parent
            (parent as? ViewGroup)?.requestSendAccessibilityEvent(webView, event)
        }

        @JvmStatic
        fun updateRefreshRate(host: NativeTextInputView, r: Boolean) {
            val web = host.textView
            val display = web.display
            // Falls back to 60.0 when the view has no display or reports a non-positive rate.
            val rate = display?.refreshRate?.takeIf { it > 0 }?.toDouble() ?: 60.0
            val oldRate = host.refreshRate
            // r forces a send and refreshes the cached size from the web view. Otherwise metrics
            // go out only when the rate changed, reusing the last cached size. Width and height
            // are sent divided by density, so 1080 px at density 2.5 becomes 432.
            if (r || rate != oldRate) {
                host.refreshRate = rate
                if (r) {
                    host.viewWidth = web.width
                    host.viewHeight = web.height
                }
                val data = AppSettings.encodeViewMetrics(
                    host.viewId,
                    host.nativeWindow,
                    host.viewWidth / getDensity(),
                    host.viewHeight / getDensity(),
                    getDensity(),
                    rate,
                )
                NativeBridge.dispatch(Looper.myLooper(), data)
            }
        }
    }
}
