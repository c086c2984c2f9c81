/*
 * Hosts one WebView for a session. It configures the WebView from ViewRequest, wires its
 * JavaScript bridge and clients, and lays it out inside a TouchInterceptLayout whose margins
 * follow computeRequeue. User scripts are registered as document-start scripts, and their handles
 * are kept so a later injectScripts call can replace them. The companion holds state shared by
 * every instance: the single pending WebView permission request, the file chooser callback, and
 * sendState, which writes a view's URL, title and navigation flags to the native side. onReset
 * destroys the WebView, after which it cannot be used.
 */
package app.bridge

import android.annotation.SuppressLint
import android.content.MutableContextWrapper
import android.content.res.Configuration
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.webkit.ScriptHandler
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import app.nearby.nativeSend
import kotlin.math.max

@SuppressLint("SetJavaScriptEnabled")
class BrowserView(context: MutableContextWrapper, opts: ViewRequest) :
    HostView(context, opts.id) {

    /**
     * Overlay mode needs both the overlay flag and a nonzero parentId. In init it hides the
     * vertical scrollbar and forwards generic motion events.
     */
    val isOverlay = opts.overlay && opts.parentId != 0L
    @get:JvmName("getLayout")
    val anchorView: TouchInterceptLayout = TouchInterceptLayout(context, this)
    @JvmField
    val webView = WebView(context)
    @JvmField
    val interactive = !opts.nonInteractive
    /**
     * Allowed origins are collapsed into a set, so duplicates disappear.
     */
    val allowedOrigins = opts.allowedOrigins.toSet()
    var scriptHandles = arrayListOf<ScriptHandler>()
    /**
     * Holds WebView's default user agent, captured in init before any override, as the fallback
     * for setUserAgent.
     */
    @JvmField
    var userAgent = ""
    val userAgentSuffix = opts.userAgentSuffix

    @JvmField
    var pageLoaded = false

    init {
        val mainHandler = Handler(Looper.getMainLooper())

        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            // Media may autoplay without a user gesture only when the autoplay flag is set.
            mediaPlaybackRequiresUserGesture = !opts.autoplay
            setSupportMultipleWindows(true)
            javaScriptCanOpenWindowsAutomatically = true
            setSupportZoom(opts.zoomable)
            builtInZoomControls = opts.zoomable
            displayZoomControls = false
            // This is read before setUserAgent runs below. Swapping the two would store the
            // overridden string as the default.
            this@BrowserView.userAgent = userAgentString
        }
        setUserAgent(opts.userAgent)

        // This switch is static in WebView, so it affects every WebView in the process, not only
        // this one.
        WebView.setWebContentsDebuggingEnabled(opts.debuggable)

        // Pages see BridgeInterface as window.mygoAndroid, and onReset removes it under the same
        // name.
        webView.addJavascriptInterface(BridgeInterface(this), "mygoAndroid")
        webView.webViewClient = TabWebViewClient(this)
        webView.webChromeClient = ChromeClient(this)

        injectScripts(opts.scripts, opts.scriptFlags)

        // The intercept script is added outside injectScripts and its handle is not kept, so
        // replacing the user scripts leaves it registered.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT)) {
            WebViewCompat.addDocumentStartJavaScript(
                webView,
                RequestRegistry.interceptScript,
                setOf("*"),
            )
        }

        val isDark = (context.resources.configuration.uiMode and
            Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        // ARGB literals above Int.MAX_VALUE are Longs in Kotlin, hence toInt(). Night mode gives
        // 0xFF121212; otherwise the background is white.
        color = if (isDark) 0xFF121212.toInt() else 0xFFFFFFFF.toInt()

        anchorView.addView(
            webView,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
            ),
        )

        if (isOverlay) {
            webView.isVerticalScrollBarEnabled = false
            webView.overScrollMode = View.OVER_SCROLL_NEVER
            webView.setOnGenericMotionListener(ScrollForwardListener(this))
        }
    }

    override fun getAnchorView(): View = anchorView

    override fun onStateChanged(bg: Int) {
        anchorView.setBackgroundColor(bg)
        webView.setBackgroundColor(bg)
    }

    override fun refresh() {
        val requeue = computeOffsets()
        val params = webView.layoutParams as FrameLayout.LayoutParams
        // Layout params are reassigned only when a margin differs, since setting them requests a
        // new layout. Index 0 is top, 1 is left, 3 is right, and bottom is the larger of 2 and 4.
        // For example, [10, 0, 20, 0, 300] gives top 10, left 0, right 0 and bottom 300.
        if (params.leftMargin != requeue[1] ||
            params.topMargin != requeue[0] ||
            params.rightMargin != requeue[3] ||
            params.bottomMargin != max(requeue[2], requeue[4])
        ) {
            params.setMargins(requeue[1], requeue[0], requeue[3], max(requeue[2], requeue[4]))
            webView.layoutParams = params
        }
        pushState()
    }

    /**
     * Loading is stopped and the bridge removed before destroy, since the WebView cannot be used
     * after it.
     */
    override fun onReset() {
        webView.stopLoading()
        webView.removeJavascriptInterface("mygoAndroid")
        webView.destroy()
    }

    fun setUserAgent(ua: String) {
        // An empty ua falls back to the captured default. A non-empty suffix is appended after one
        // space, so base Mozilla/5.0 with suffix X gives Mozilla/5.0 X.
        val base = ua.ifEmpty { userAgent }
        val agent = if (userAgentSuffix.isNotEmpty()) "$base $userAgentSuffix" else base
        webView.settings.userAgentString = agent
    }

    fun injectScripts(sources: List<String>, flags: List<String>) {
        // Previously added scripts are removed first so repeated calls do not stack duplicates. On
        // devices without document-start support the list stays empty.
        for (entry in scriptHandles) entry.remove()
        scriptHandles = arrayListOf()
        if (!WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT)) return
        for ((i, source) in sources.withIndex()) {
            // Flags pair with sources by index. A missing flag means the script runs in the top
            // frame only, at document start, while flag ea defers it to DOMContentLoaded and runs
            // it in all frames.
            val flag = flags.getOrNull(i) ?: ""
            var wrapped = source
            // 'e': run once the document has finished parsing
            if (flag.contains('e')) {
                // While the document is still loading, the source runs once on DOMContentLoaded;
                // otherwise it runs at once. The source text is spliced in unchanged.
                wrapped =
                    "document.readyState==='loading'" +
                    "?document.addEventListener('DOMContentLoaded',function(){$source},{once:true})" +
                    ":(function(){$source})();"
            }
            // without 'a': run in the top frame only
            if (!flag.contains('a')) {
                wrapped = "if(window===window.top){$wrapped}"
            }
            scriptHandles.add(WebViewCompat.addDocumentStartJavaScript(webView, wrapped, setOf("*")))
        }
    }

    companion object {
        /**
         * These fields are shared by every BrowserView, so a new file chooser or permission
         * request replaces the previous one.
         */
        @JvmField
        var pendingPermissionRequest: PermissionRequest? = null
        @JvmField
        var fileCallback: ValueCallback<Array<Uri>>? = null

        fun sendState(host: BrowserView) {
            val id = host.anchorId
            val wv = host.webView
            val url = wv.url ?: ""
            val title = wv.title ?: ""
            // Progress below 100 counts as loading. A null URL or title is sent as an empty
            // string.
            val loading = wv.progress < 100
            val canGoBack = wv.canGoBack()
            val canGoForward = wv.canGoForward()
            // After the op, fields are written in a fixed order: id, url, title, loading, back,
            // forward. The reader must decode them in the same order.
            nativeSend(
                Looper.myLooper(),
                MessageBuffer().apply {
                    writeOp(27L)
                    writeLong(id)
                    writeString(url)
                    writeString(title)
                    writeBoolean(loading)
                    writeBoolean(canGoBack)
                    writeBoolean(canGoForward)
                }.toBytes(),
            )
            // Back handling is refreshed after every state push.
            AppBridge.updateBackState()
        }
    }
}
