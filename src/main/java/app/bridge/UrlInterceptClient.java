/*
 * Intercepts every navigation in a WebView and sends it to native code as a kind-26 message with
 * the host's anchorId, the URL and openExternal. If the native side does not answer ok and
 * openExternal is set, it starts an ACTION_VIEW intent for the URL. In every case the WebView is
 * destroyed and true is returned, so the load never goes on in that view.
 */
package app.bridge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import dev.mygo.MyGoNative;

public final class UrlInterceptClient extends WebViewClient {
  public final BrowserView host;
  public final boolean openExternal;

  public UrlInterceptClient(BrowserView host, boolean openExternal) {
    this.host = host;
    this.openExternal = openExternal;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView v, WebResourceRequest r) {
    String url = r.getUrl().toString();
    HostView owner = host;
    long anchorId = owner.anchorId;

    MessageBuffer msg = new MessageBuffer();
    msg.writeKind(26L);
    msg.writeLong(anchorId);
    msg.writeString(url);
    msg.writeBoolean(openExternal);
    // The second argument tells the native side whether this call is running on the main thread.
    byte[] reply = MyGoNative.event(msg.toBytes(),
        java.util.Objects.equals(android.os.Looper.myLooper(), android.os.Looper.getMainLooper()));
    MessageBuffer response = reply != null ? new MessageBuffer(reply) : null;
    boolean handled = response != null && response.isOk();

    if (!handled && openExternal) {
      try {
        Context ctx = AppBridge.activity;
        // Falls back to the owner's own context when AppBridge.activity is null.
        if (ctx == null) ctx = owner.context;
        Uri u = r.getUrl();
        ctx.startActivity(new Intent(Intent.ACTION_VIEW, u));
      } catch (Exception e) { }
    }
    v.destroy();
    return true;
  }
}
