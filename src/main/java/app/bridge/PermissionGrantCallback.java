/*
 * Function1 run after a permission request. It records the permission as granted under its name in
 * the mygo.permissions shared preferences. It then asks PermissionPlugin for a status from the
 * permission and the permissions array. The waiting PluginResult is resolved with a JSON object
 * holding that status, and Unit is returned.
 */
package app.bridge;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.plugin.PluginResult;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PermissionGrantCallback implements Function1 {
    public final String permission;

    public final PluginResult callback;

    public final String[] permissions;

    public PermissionGrantCallback(PermissionPlugin checker, String permission,
                         PluginResult callback, String[] permissions) {
        this.permission = permission;
        this.callback = callback;
        this.permissions = permissions;
    }

    @Override
    public Object invoke(Object granted) {
        try {
            HashMap registry = BridgeRegistry.objects;
            // Mode 0 is Context.MODE_PRIVATE; apply updates the in-memory preferences at once and
            // writes to disk in the background.
            AppBridge.getAppContext().getSharedPreferences("mygo.permissions", 0).edit()
                    .putBoolean(this.permission, true).apply();
            String status = PermissionPlugin.getPermissionStatus(this.permission, this.permissions);
            this.callback.resolve(
                    new JSONObject().put("status", status));
            return Unit.INSTANCE;
        } catch (JSONException e) {
            // JSONException from put is rethrown unchecked, because invoke declares no checked
            // exceptions.
            throw sneakyThrow(e);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original exception object is thrown unchanged; the
        // return type only lets callers write throw.
        throw (T) thrown;
    }
}
