/*
 * Checks that KeepRunningService, started with a reason extra, goes to the foreground with a
 * notification titled with the app name (Bowel) and carrying the reason as its text, on the
 * mygo.keepRunning channel with the short-service type, and that a timeout makes it stop itself.
 */
package dev.mygo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class KeepRunningServiceTest {
    @Test
    public void goesToTheForegroundWithTheLabelAndReason() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KeepRunningService.class)
                .putExtra("dev.mygo.keepRunning.reason", "syncing");
        ServiceController<KeepRunningService> controller = Robolectric.buildService(KeepRunningService.class, intent);
        KeepRunningService service = controller.create().get();
        // The start command is called directly after create; 2 is Service.START_NOT_STICKY, so
        // Android is not asked to restart the service after it is killed.
        assertEquals(2, service.onStartCommand(intent, 0, 1));
        ShadowService shadow = shadowOf(service);
        Notification n = shadow.getLastForegroundNotification();
        assertEquals("Bowel", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("syncing", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE, service.getForegroundServiceType());
        assertEquals("mygo.keepRunning", n.getChannelId());

        // onTimeout is what Android calls when a short service has used up its time, and the
        // service is expected to stop itself in response.
        service.onTimeout(0);
        assertTrue(shadow.isStoppedBySelf());
    }
}
