/*
 * Completes a WebView geolocation prompt for origin with the boolean it receives. Retain is passed
 * as false, so WebView does not remember the decision for later requests.
 */
package app.bridge;

import android.webkit.GeolocationPermissions;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class GeoPermissionCallback implements Function1 {
    public final GeolocationPermissions.Callback callback;
    public final String origin;

    public GeoPermissionCallback(String origin, GeolocationPermissions.Callback callback) {
        this.callback = callback;
        this.origin = origin;
    }

    @Override
    public final Object invoke(Object granted) {
        boolean allowed = ((Boolean) granted).booleanValue();
        callback.invoke(origin, allowed, false);
        return Unit.INSTANCE;
    }
}
