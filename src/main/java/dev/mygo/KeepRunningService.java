/*
 * Keeps the process running by promoting this started service to the foreground with an ongoing
 * notification. The notification is titled with the app's label, and its text is an optional
 * reason from the starting intent. If promotion fails, the service logs the message and stops
 * itself; it also stops when the system reports a timeout.
 */
package dev.mygo;

import kotlin.jvm.internal.Intrinsics;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.pm.ServiceInfo;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

public final class KeepRunningService extends Service {
    @Override // android.app.Service
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override // android.app.Service
    public final int onStartCommand(Intent intent, int i, int i2) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NotificationManager.class);
        String obj = getApplicationInfo().loadLabel(getPackageManager()).toString();
        String str = "mygo.keepRunning";
        // The channel is created only on the first start; later starts reuse it.
        if (notificationManager.getNotificationChannel(str) == null) {
            notificationManager.createNotificationChannel(new NotificationChannel(str, obj, 2));
        }
        // A null intent or a missing extra yields empty content text.
        String reason = intent != null ? intent.getStringExtra("dev.mygo.keepRunning.reason") : null;
        Notification.Builder ongoing = new Notification.Builder(this, str).setSmallIcon(getApplicationInfo().icon).setContentTitle(obj).setContentText(reason == null ? "" : reason).setOngoing(true);
        Notification build = ongoing.build();
        Intrinsics.checkNotNullExpressionValue(build, "build(...)");
        try {
            if (Build.VERSION.SDK_INT >= 34) {
                startForeground(1836672879, build, ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE);
            } else {
                startForeground(1836672879, build);
            }
            // The success path and the failure path return the same start mode.
            return 2;
        } catch (Exception e) {
            Log.w("mygo", "Power.KeepRunning: " + e.getMessage());
            stopSelf();
            return 2;
        }
    }

    @Override // android.app.Service
    public final void onTimeout(int i) {
        stopSelf();
    }
}
