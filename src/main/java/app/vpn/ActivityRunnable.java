/*
 * Runs one of two actions on an activity, chosen by type. Type 0 asks for the notification
 * permission; any other type recreates the activity. Before API 28, the recreate path first tries
 * a relaunch through the fields and method held in ActivityRecreator, with LifecycleCheckCallbacks
 * registered and FontResultPoster tasks posted to ActivityRecreator.mainHandler around it. On any
 * failure it falls back to Activity.recreate().
 */
package app.vpn;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.Method;

import font.FontResultPoster;

import y.ActivityRecreator;
import y.LifecycleCheckCallbacks;

public final class ActivityRunnable implements Runnable {
    public final int type;
    public final Activity activity;

    public ActivityRunnable(Activity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                Activity activity = this.activity;
                try {
                    // A failure to ask is only logged. VpnHelper.startVpn does not wait for the
                    // answer.
                    activity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 28027);
                    break;
                } catch (Exception e) {
                    Log.w("droidvpn", "asking for notifications", e);
                    break;
                }
            default:
                Activity activity2 = this.activity;
                // An activity that is finishing is left alone.
                if (!activity2.isFinishing()) {
                    Handler handler = ActivityRecreator.mainHandler;
                    Method method = ActivityRecreator.requestRelaunchActivityMethod;
                    int sdk = Build.VERSION.SDK_INT;
                    if (sdk >= 28) {
                        activity2.recreate();
                    } else {
                        // Relaunch through the activity thread where possible; any failure falls back to recreate().
                        if (((sdk != 26 && sdk != 27) || method != null) && (ActivityRecreator.performStopActivity2ParamsMethod != null || ActivityRecreator.performStopActivity3ParamsMethod != null)) {
                            try {
                                // Both values read through ActivityRecreator.tokenField and
                                // ActivityRecreator.mainThreadField must be non-null.
                                // Otherwise control drops to the recreate() after this block.
                                Object token = ActivityRecreator.tokenField.get(activity2);
                                if (token != null) {
                                    Object activityThread = ActivityRecreator.mainThreadField.get(activity2);
                                    if (activityThread != null) {
                                        Application application = activity2.getApplication();
                                        LifecycleCheckCallbacks callbacks = new LifecycleCheckCallbacks(activity2);
                                        application.registerActivityLifecycleCallbacks(callbacks);
                                        // The first task is posted before the relaunch and the
                                        // second in finally, so the follow-up is posted even if
                                        // the relaunch throws.
                                        handler.post(new FontResultPoster(callbacks, token, 3));
                                        try {
                                            if (sdk == 26 || sdk == 27) {
                                                Boolean bool = Boolean.FALSE;
                                                // On API 26 and 27 the relaunch goes through the
                                                // reflective method with this fixed argument list.
                                                // Other pre-28 levels call recreate() while the
                                                // callbacks are registered.
                                                method.invoke(activityThread, token, null, null, 0, bool, null, null, bool, bool);
                                            } else {
                                                activity2.recreate();
                                            }
                                        } finally {
                                            handler.post(new FontResultPoster(application, callbacks, 4));
                                        }
                                        // The early return keeps the fallback recreate() below
                                        // from running again. If invoke throws, the finally still
                                        // posts its task, and then the catch leads to recreate().
                                        return;
                                    }
                                }
                            } catch (Throwable e) {
                            }
                        }
                        activity2.recreate();
                    }
                }
                break;
        }
    }
}
