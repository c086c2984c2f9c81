/*
 * TunService's API-guarded calls: startForeground puts the service in the foreground with the type
 * its manifest entry declares (API 34), setUnmetered marks the tunnel unmetered (API 29).
 */
package androidx.lifecycle;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;
import android.net.VpnService;

public final class TunServiceCompat {
    public static void startForeground(Service service, Notification notification) {
        service.startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SYSTEM_EXEMPTED);
    }

    public static void setUnmetered(VpnService.Builder builder) {
        builder.setMetered(false);
    }
}
