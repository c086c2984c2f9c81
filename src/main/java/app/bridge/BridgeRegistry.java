/*
 * Holds process-wide static maps and helpers shared across the bridge. It covers view creation by
 * type name, runtime permission requests together with their pending callbacks, and conversion of
 * Java values to JSON text.
 */
package app.bridge;

import android.content.MutableContextWrapper;
import android.view.View;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import dev.mygo.MyGoActivity;
import dev.mygo.Native;


import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class BridgeRegistry {
    /**
     * Next request code to hand out. Each permission request takes the current value and then
     * increments it, so successive requests get distinct codes.
     */
    public static int permissionRequestCode = 28672;

    public static final View createView(
            final String type,
            final MutableContextWrapper context,
            final String args
    ) {
        if (type.equals("mygo.native")) {
            // For the native type, args holds a reference number. Text that does not parse as a
            // number falls back to reference 0.
            final Long ref = StringsKt.toLongOrNull(args);

            return Native.INSTANCE.view$mygo_release(ref != null ? ref : 0L);
        }

        JSONObject options;

        if (args.length() == 0) {
            options = null;
        } else {
            Object parsed;

            // A parse error is captured as a failure result. That failure, a non-object value and
            // an empty args string all end up as null options.
            try {
                final Object value = new JSONTokener(args).nextValue();

                parsed = value instanceof JSONObject ? (JSONObject) value : null;
            } catch (final Throwable e) {
                parsed = ResultKt.createFailure(e);
            }

            options = (JSONObject) (parsed instanceof Result.Failure ? null : parsed);
        }

        if (options == null) {
            new JSONObject();
        }

        if (BridgeRegistry.views.get(type) != null) {
            throw new ClassCastException();
        }

        return null;
    }

    public static final void requestPermissions(final String[] keys, final Function1<? super Boolean, ?> callback) {
        final MyGoActivity activity = AppBridge.activity;

        if (activity != null) {
            // Only keys not yet granted are collected; checkSelfPermission returns 0 for a granted
            // permission.
            final ArrayList ungranted = new ArrayList();

            for (final String key : keys) {
                if (activity.checkSelfPermission(key) != 0) {
                    ungranted.add(key);
                }
            }

            // When nothing is missing, which includes an empty key array, the callback gets true
            // at once and no prompt is shown.
            if (ungranted.isEmpty()) {
                callback.invoke(Boolean.TRUE);
            } else {
                // The callback is stored under its request code before the system prompt is
                // requested, so the result can be matched to it by that code.
                final int requestCode = BridgeRegistry.permissionRequestCode++;

                BridgeRegistry.permissionCallbacks.put(requestCode, callback);

                activity.requestPermissions((String[]) ungranted.toArray(new String[0]), requestCode);
            }
        } else {
            // Without an activity no prompt can be shown, and the callback gets false.
            callback.invoke(Boolean.FALSE);
        }
    }

    public static final HashMap handlers = new HashMap();
    public static final HashMap<String, PermissionPlugin> objects = new HashMap<>();
    /**
     * Maps a permission request code to the callback waiting for its result.
     */
    public static final HashMap permissionCallbacks = new HashMap();
    public static final HashMap views = new HashMap();

    public static final String toJsonString(final Object value) {
        // Null becomes the JSON literal null. JSON types are serialized directly, while maps and
        // collections are first converted to JSONObject or JSONArray.
        if (value == null) return "null";

        if (value instanceof JSONObject || value instanceof JSONArray)
            return value.toString();

        if (value instanceof Map) {
            final String string = new JSONObject((Map) value).toString();
            return string;
        }

        if (value instanceof Collection) {
            final String string = new JSONArray((Collection) value).toString();
            return string;
        }

        final Object wrapped = JSONObject.wrap(value);     // null if unwrappable

        if (wrapped == null) return "null";
        // A bare value is serialized inside a one-element array and the brackets are cut off,
        // which reuses the array's quoting and escaping. For example, 5 gives [5] and then 5, and
        // the string hi gives ["hi"] and then "hi" with its quotes.
        final String json = new JSONArray().put(wrapped).toString();
        return json.substring(1, json.length() - 1);
    }
}
