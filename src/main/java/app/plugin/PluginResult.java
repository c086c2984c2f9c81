/*
 * The answer of one plugin call. It goes to the native side once: a success with the value as
 * JSON, or an error with its message and kind; whatever the plugin says after that is dropped.
 */
package app.plugin;

import android.os.Looper;

import app.bridge.BridgeRegistry;
import app.bridge.NativeException;
import app.bridge.RecordData;
import app.nearby.NativeBridge;

import kotlin.jvm.internal.Ref;

import org.json.JSONObject;

import settings.AppSettings;

public final class PluginResult {
    public final Ref.BooleanRef replied;
    public final RecordData request;

    public PluginResult(Ref.BooleanRef replied, RecordData request, int kind) {
        this.replied = replied;
        this.request = request;
    }

    private void reply(String value, String message, String kind) {
        if (replied.element) {
            return;
        }
        replied.element = true;
        NativeBridge.send(Looper.myLooper(), AppSettings.pluginReply(request.handle, value, message, kind));
    }

    public void success(Object value) {
        reply(BridgeRegistry.toJsonString(value), "", "");
    }

    public void resolve(JSONObject value) {
        success(value);
    }

    public void error(NativeException e) {
        reply("", e.getMessage(), e.kind);
    }

    public void complete(NativeException e) {
        error(e);
    }
}
