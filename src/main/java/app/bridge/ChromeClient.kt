/*
 * Routes WebView page events for one BrowserView host to the native side and to Android. Title
 * changes push the host's full state, window closes send an op carrying the host's anchorId, and
 * console output goes to logcat. Geolocation, camera and microphone requests first go to the
 * native side through MyGoNative.event. Only a true first boolean in the reply moves on to Android
 * runtime permission checks. File choosers and device permission requests that wait on an activity
 * result park their callback or request in BrowserView's shared companion fields before the
 * activity is launched.
 */
package app.bridge

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.os.Message
import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import app.nearby.nativeSend
import dev.mygo.MyGoNative
import protocol.PermissionEvents

class ChromeClient(val host: BrowserView) : WebChromeClient() {

    /**
     * Any title change resends the whole navigation state through BrowserView.sendState, not just
     * the title.
     */
    override fun onReceivedTitle(view: WebView, title: String?) {
        BrowserView.sendState(host)
    }

    override fun onCloseWindow(window: WebView) {
        val anchorId = host.anchorId
        nativeSend(
            Looper.myLooper(),
            MessageBuffer().apply {
                writeOp(32L)
                writeLong(anchorId)
            }.toBytes(),
        )
    }

    /**
     * Returning true marks the message as handled, so WebView does not log it itself. Only error
     * and warning keep their level; every other level, including debug, is logged as info.
     */
    override fun onConsoleMessage(m: ConsoleMessage): Boolean {
        val priority = when (m.messageLevel()) {
            ConsoleMessage.MessageLevel.ERROR ->
                Log.ERROR

            ConsoleMessage.MessageLevel.WARNING ->
                Log.WARN

            else ->
                Log.INFO
        }
        Log.println(
            priority,
            "mygo",
            "console: ${m.message()} (${m.sourceId()}:${m.lineNumber()})",
        )
        return true
    }

    /**
     * The popup gets a fresh WebView whose client is told whether a user gesture opened it.
     * Handing that WebView through the transport and sending the message is what lets WebView load
     * the popup's content into it.
     */
    override fun onCreateWindow(
        view: WebView,
        isDialog: Boolean,
        userGesture: Boolean,
        msg: Message,
    ): Boolean {
        val wv = WebView(view.context)
        wv.webViewClient = UrlInterceptClient(host, userGesture)
        (msg.obj as WebView.WebViewTransport).setWebView(wv)
        msg.sendToTarget()
        return true
    }

    override fun onShowFileChooser(
        webView: WebView,
        callback: ValueCallback<Array<Uri>>,
        params: FileChooserParams,
    ): Boolean {
        // Without a live activity nothing can show the picker, so false tells WebView that no
        // chooser was opened.
        val activity = AppBridge.activity ?: return false
        // A callback still pending from an earlier chooser is answered with null, which cancels
        // it, before it is replaced. WebView expects every callback it hands out to be answered.
        BrowserView.fileCallback?.onReceiveValue(null)
        BrowserView.fileCallback = callback
        return try {
            activity.startActivityForResult(
                params.createIntent().putExtra(
                    Intent.EXTRA_ALLOW_MULTIPLE,
                    params.mode == FileChooserParams.MODE_OPEN_MULTIPLE,
                ),
                28027,
            )
            true
        } catch (e: Exception) {
            // If the launch throws, the stored callback is dropped and false is returned, so
            // WebView does not wait on it.
            BrowserView.fileCallback = null
            false
        }
    }

    override fun onGeolocationPermissionsShowPrompt(
        origin: String,
        callback: GeolocationPermissions.Callback,
    ) {
        // Ask the native side whether this origin may use the permission.
        val reply = MyGoNative.event(
            PermissionEvents.encode(host.anchorId, listOf("geolocation"), origin),
            Looper.myLooper() == Looper.getMainLooper(),
        )?.let { MessageBuffer(it) }
        // A missing reply or a false first boolean leads to the denial below. The retain flag is
        // always false, so WebView asks again next time.
        if (reply != null && reply.readBoolean()) {
            BridgeRegistry.requestPermissions(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                ),
            ) { granted ->
                callback.invoke(origin, granted, false)
            }
            return
        }
        callback.invoke(origin, false, false)
    }

    override fun onPermissionRequest(request: PermissionRequest) {
        // Only video and audio capture map to kinds; any other resource adds nothing. For example,
        // video plus audio gives camera and microphone, which later become CAMERA and
        // RECORD_AUDIO.
        val resourceKinds = buildList {
            for (resource in request.resources) {
                when (resource) {
                    PermissionRequest.RESOURCE_VIDEO_CAPTURE ->
                        add("camera")

                    PermissionRequest.RESOURCE_AUDIO_CAPTURE ->
                        add("microphone")
                }
            }
        }

        // Ask the native side whether this origin may use the requested devices.
        val reply = MyGoNative.event(
            PermissionEvents.encode(host.anchorId, resourceKinds, request.origin.toString()),
            Looper.myLooper() == Looper.getMainLooper(),
        )?.let { MessageBuffer(it) }
        if (reply == null || !reply.readBoolean()) {
            request.deny()
            return
        }

        val androidPerms = resourceKinds.map {
            if (it == "camera") Manifest.permission.CAMERA else Manifest.permission.RECORD_AUDIO
        }

        val ungranted = androidPerms.filter {
            host.context.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED
        }

        val activity = AppBridge.activity
        // Missing Android permissions are requested only when an activity exists. The request
        // waits in the shared companion slot until the permission result arrives.
        if (ungranted.isNotEmpty() && activity != null) {
            BrowserView.pendingPermissionRequest = request
            activity.requestPermissions(ungranted.toTypedArray(), 28028)
            return
        }

        // With no activity, any missing permission leads to a denial; otherwise every resource
        // WebView asked for is granted.
        if (ungranted.isEmpty()) request.grant(request.resources) else request.deny()
    }
}
