/*
 * Receives a WebView evaluation result. Any value other than the string "1", null included, is
 * reported to native code as a syntax-error result for requestId, while "1" sends nothing.
 */
package app.bridge;

import android.os.Looper;
import android.webkit.ValueCallback;

import app.nearby.NativeBridge;
import settings.AppSettings;

import java.util.Objects;

public final class ScriptResultCallback implements ValueCallback {
    public final long requestId;

    public ScriptResultCallback(long requestId) {
        this.requestId = requestId;
    }

    @Override
    public final void onReceiveValue(Object value) {
        if (!Objects.equals((String) value, "1")) {
            long id = this.requestId;
            String message = "SyntaxError: the script does not compile";
            byte[] packet = AppSettings.buildResult(id, "", message);
            NativeBridge.deliver(Looper.myLooper(), packet);
        }
    }
}
