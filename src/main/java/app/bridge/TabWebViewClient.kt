/*
 * The main WebViewClient of a BrowserView. Requests to https hosts under .localhost go to the native side as
 * message 30 (view id, request id, method, url, header names and values, body); native answers the
 * status and headers through AppBridge.fillResultMap, and the reply to the message is the body.
 * Page starts, finishes and history changes push the page state (27).
 */
package app.bridge

import android.graphics.Bitmap
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import app.nearby.NativeBridge
import dev.mygo.MyGoNative
import java.util.concurrent.TimeUnit

class TabWebViewClient(val host: BrowserView) : WebViewClient() {
    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        val url = request.url
        if (url.scheme != "https" || url.host?.endsWith(".localhost") != true) return null
        val id = RequestRegistry.nextId.incrementAndGet()
        val pending = PendingRequest()
        RequestRegistry.pending[id] = pending
        val bodyId = request.requestHeaders["X-MyGo-Body"]
        val body = bodyId?.let { RequestRegistry.bodies.remove(it) as ByteArray? } ?: ByteArray(0)
        val headers = ArrayList<String>()
        for ((name, value) in request.requestHeaders) {
            if (name != "X-MyGo-Body") headers += listOf(name, value)
        }
        val message = NativeBridge.newMessage(30, host.anchorId)
        message.writeLong(id)
        message.writeString(request.method)
        message.writeString(url.toString())
        message.writeList(headers)
        message.writeBytes(body)
        val reply = MyGoNative.event(message.toBytes(), Looper.myLooper() == Looper.getMainLooper())
        pending.latch.await(30, TimeUnit.SECONDS)
        if (reply != null) pending.body.chunks.put(reply)
        RequestRegistry.completeRequest(id)
        val responseHeaders = HashMap<String, String>()
        for ((name, value) in pending.headers) responseHeaders[name as String] = value as String
        val type = responseHeaders.entries.firstOrNull { it.key.equals("Content-Type", true) }?.value
        val status = pending.statusCode
        return WebResourceResponse(
            type?.substringBefore(';')?.trim(), null, status, if (status in 200..299) "OK" else "Error",
            responseHeaders, pending.body
        )
    }

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        BrowserView.sendState(host)
    }

    override fun onPageFinished(view: WebView, url: String?) {
        host.pageLoaded = true
        BrowserView.sendState(host)
    }

    override fun doUpdateVisitedHistory(view: WebView, url: String?, isReload: Boolean) {
        BrowserView.sendState(host)
    }
}
