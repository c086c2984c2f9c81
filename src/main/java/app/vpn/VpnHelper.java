/*
 * Static helpers that drive the Android VPN service and related system screens. startVpn and
 * prepareVpn each place a CompletableFuture in a static field (TunService.pendingStart,
 * PrepareActivity.pendingResult) and block on it with a timeout. Afterwards they clear the field
 * only if it still holds their own object. The other helpers list launchable apps, report battery,
 * always-on and auto-start state, refresh the running service's notification, and open settings
 * screens with fallbacks.
 */
package app.vpn;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;

import g4.LateTunnelCloser;
import app.support.VpnStartRequest;

import com.github.valdeno.moho.internal.droidvpn.PrepareActivity;
import com.github.valdeno.moho.internal.droidvpn.TunService;

import dev.mygo.Native;

import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class VpnHelper {
    public static boolean isAlwaysOn() {
        VpnService tunService = TunService.active;
        // Always-on is reported only while a TunService is active and the device is on API 29 or
        // later, where VpnService.isAlwaysOn exists.
        return tunService != null && Build.VERSION.SDK_INT >= 29 && tunService.isAlwaysOn();
    }

    public static List getLaunchableApps() {
        Native nativeApi = Native.INSTANCE;
        PackageManager packageManager = nativeApi.getContext().getPackageManager();
        String packageName = nativeApi.getContext().getPackageName();
        Collator collator = Collator.getInstance();
        // Both launcher categories are queried, so apps that appear only in the second category
        // are included. An app found by both queries appears twice until the de-duplication below.
        String[] strArr = {"android.intent.category.LAUNCHER", "android.intent.category.LEANBACK_LAUNCHER"};
        ArrayList arrayList = new ArrayList();
        for (Object category : CollectionsKt.listOf(strArr)) {
            Intent mainIntent = new Intent("android.intent.action.MAIN").addCategory((String) category);
            List resolved = packageManager.queryIntentActivities(mainIntent, 0);
            arrayList.addAll(resolved);
        }
        ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList, 10));
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            arrayList2.add(((ResolveInfo) it.next()).activityInfo.applicationInfo);
        }
        ArrayList arrayList3 = new ArrayList();
        Iterator it2 = arrayList2.iterator();
        while (it2.hasNext()) {
            Object next = it2.next();
            if (!Intrinsics.areEqual(((ApplicationInfo) next).packageName, packageName)) {
                arrayList3.add(next);
            }
        }
        // HashSet.add returns false for a package already seen, so only the first entry for each
        // package is kept, in query order.
        HashSet hashSet = new HashSet();
        ArrayList arrayList4 = new ArrayList();
        Iterator it3 = arrayList3.iterator();
        while (it3.hasNext()) {
            Object next2 = it3.next();
            if (hashSet.add(((ApplicationInfo) next2).packageName)) {
                arrayList4.add(next2);
            }
        }
        ArrayList arrayList5 = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList4, 10));
        Iterator it4 = arrayList4.iterator();
        while (it4.hasNext()) {
            ApplicationInfo applicationInfo = (ApplicationInfo) it4.next();
            String appPackage = applicationInfo.packageName;
            // Labels are loaded only after de-duplication, so each distinct package is loaded
            // once.
            String label = applicationInfo.loadLabel(packageManager).toString();
            arrayList5.add(new AppInfo(appPackage, label));
        }
        // The list is sorted by label with the default-locale Collator, not by package name.
        return CollectionsKt.sortedWith(arrayList5, new SortComparator(0, collator));
    }

    public static DeviceState getDeviceState() {
        Native nativeApi = Native.INSTANCE;
        Context context = nativeApi.getContext();
        boolean ignoringBatteryOptimizations = context.getSystemService(PowerManager.class).isIgnoringBatteryOptimizations(context.getPackageName());
        boolean alwaysOn = isAlwaysOn();
        String manufacturer = Build.MANUFACTURER;
        // Auto-start support means only that the manufacturer maps to a non-empty vendor list. No
        // activity is resolved here.
        boolean hasAutoStart = !AutoStartVendors.getAutoStartActivities().isEmpty();
        // Lowercasing with Locale.ROOT keeps the result independent of the device language.
        String lowerCase = manufacturer.toLowerCase(Locale.ROOT);
        return new DeviceState(ignoringBatteryOptimizations, alwaysOn, hasAutoStart, lowerCase);
    }

    public static void updateNotification(NotificationText notificationText) {
        // The text is stored before any check, so it is kept even when no notification is posted
        // now.
        TunService.notificationText = notificationText;
        TunService tunService = TunService.instance;
        // The update is skipped when there is no service or tunnel, when the service is stopping,
        // or when the screen is not interactive.
        if (tunService == null || tunService.stopping || tunService.tunnel == null || !tunService.getSystemService(PowerManager.class).isInteractive()) {
            return;
        }
        // The static field is read again instead of the parameter, so a call that set it in the
        // meantime is the one shown.
        NotificationText notificationText2 = TunService.notificationText;
        if (notificationText2 != null) {
            String string = String.valueOf(notificationText2);
            // statusText is compared and stored under the service's lock. Equal text returns
            // without rebuilding, so two callers with the same text post only once.
            synchronized (tunService) {
                if (string.equals(tunService.statusText)) {
                    return;
                }
                tunService.statusText = string;
            }
            Notification notification = tunService.buildNotification();
            // Posting under id 1 replaces the notification already shown with that id.
            tunService.getSystemService(NotificationManager.class).notify(1, notification);
        }
    }

    public static long startVpn(VpnConfig vpnConfig) throws IOException, InterruptedException, ExecutionException, TimeoutException {
        Native nativeApi = Native.INSTANCE;
        // VpnService.prepare returns a non-null Intent while user consent is still needed, so
        // prepareVpn must have succeeded before this call.
        if (VpnService.prepare(nativeApi.getContext()) != null) {
            throw new IOException("the app may not be the VPN: ask first (Prepare)");
        }
        Activity activity = nativeApi.getActivity();
        // On API 33 and later, with an activity and no notification permission, the request is
        // posted to the UI thread. The start carries on without waiting for the answer.
        if (activity != null && Build.VERSION.SDK_INT >= 33 && activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0) {
            activity.runOnUiThread(new ActivityRunnable(activity, 0));
        }
        // Give a service that is still stopping up to three seconds to finish.
        long deadline = System.currentTimeMillis() + 3000;
        while (true) {
            TunService tunService = TunService.instance;
            // Polls every 20 ms. After the deadline it proceeds even if the old service is still
            // stopping.
            if (tunService == null || !tunService.stopping || System.currentTimeMillis() >= deadline) {
                break;
            }
            Thread.sleep(20L);
        }
        CompletableFuture completableFuture = new CompletableFuture();
        // The request is set before startForegroundService, so the field already holds it when the
        // service begins.
        VpnStartRequest matcherResult = new VpnStartRequest(vpnConfig, completableFuture, 10);
        TunService.pendingStart = matcherResult;
        try {
            try {
                Native serviceNative = Native.INSTANCE;
                Intent intent = new Intent(serviceNative.getContext(), TunService.class);
                serviceNative.getContext().startForegroundService(intent);
                // Waits up to 20 s for a ParcelFileDescriptor and returns a dup that has been
                // detached. The caller owns that raw descriptor and must close it; the original
                // stays with whoever completed the future.
                return ((ParcelFileDescriptor) completableFuture.get(20, TimeUnit.SECONDS)).dup().detachFd();
            } catch (Exception e) {
                // If the future completes after a failure or timeout, its value still goes to
                // LateTunnelCloser(1)::close. The exception is then rethrown to the caller.
                completableFuture.thenAccept((new LateTunnelCloser(1))::close);
                throw e;
            }
        } finally {
            // The field is cleared only if it still holds this request, so a newer startVpn
            // request is not erased.
            if (TunService.pendingStart == matcherResult) {
                TunService.pendingStart = null;
            }
        }
    }

    public static boolean openSettings(String str) {
        Native nativeApi = Native.INSTANCE;
        Context context = nativeApi.getActivity();
        if (context == null) {
            context = nativeApi.getContext();
        }
        Uri uri = Uri.parse("package:" + context.getPackageName());
        // Each case is the hash code of the string that branch checks. The equals call guards
        // against collisions, so any other string falls through to the app details screen.
        switch (str.hashCode()) {
            case -331239923:
                if (str.equals("battery")) {
                    // The direct exemption request is tried first, then the general battery
                    // optimization list. If both fail, the app details screen opens.
                    if (startIntentSafely(context, new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", uri)) || startIntentSafely(context, new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"))) {
                        return true;
                    }
                }
                break;
            case 116980:
                if (str.equals("vpn")) {
                    return startIntentSafely(context, new Intent("android.settings.VPN_SETTINGS"));
                }
                break;
            case 1679760403:
                if (str.equals("autostart")) {
                    List list = AutoStartVendors.getAutoStartActivities();
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        Pair component = (Pair) it.next();
                        String componentPackage = (String) component.getFirst();
                        String componentClass = (String) component.getSecond();
                        Intent intentComponent = new Intent().setComponent(new ComponentName(componentPackage, componentClass));
                        if (startIntentSafely(context, intentComponent)) {
                            return true;
                        }
                    }
                    // Vendor screens are tried in list order and the first that starts wins. If
                    // none start, the app details screen opens.
                    return startIntentSafely(context, new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri));
                }
                break;
        }
        return startIntentSafely(context, new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri));
    }

    /**
     * Returns false instead of throwing when no activity handles the intent or starting it is not
     * permitted.
     */
    public static final boolean startIntentSafely(Context context, Intent intent) {
        try {
            if (!(context instanceof Activity)) {
                // The flag is added only for non-activity contexts, such as the application
                // context used when no activity is available.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }

    public static boolean prepareVpn() throws InterruptedException, ExecutionException, TimeoutException {
        Native nativeApi = Native.INSTANCE;
        // If consent is already granted, this returns true at once without showing anything.
        if (VpnService.prepare(nativeApi.getContext()) == null) {
            return true;
        }
        CompletableFuture completableFuture = new CompletableFuture();
        // The future is set before PrepareActivity starts, so it is already in place when the
        // activity opens.
        PrepareActivity.pendingResult = completableFuture;
        Intent intent = new Intent(nativeApi.getContext(), PrepareActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Context activity = nativeApi.getActivity();
        (activity != null ? activity : nativeApi.getContext()).startActivity(intent);
        // Without a visible activity the user is less likely to answer, so wait less.
        long timeoutSeconds = activity != null ? 300L : 60L;
        try {
            // The result is cast to Boolean. After the limit, get throws TimeoutException, and the
            // finally block still clears the field.
            Object result = completableFuture.get(timeoutSeconds, TimeUnit.SECONDS);
            return ((Boolean) result).booleanValue();
        } finally {
            if (PrepareActivity.pendingResult == completableFuture) {
                PrepareActivity.pendingResult = null;
            }
        }
    }

    public static void setExcludeFromRecents(boolean z) {
        // Applies to every task of this app. A failure on one task is ignored, so the remaining
        // tasks are still updated.
        Iterator it = Native.INSTANCE.getContext().getSystemService(ActivityManager.class).getAppTasks().iterator();
        while (it.hasNext()) {
            try {
                ((ActivityManager.AppTask) it.next()).setExcludeFromRecents(z);
            } catch (Exception e) {
            }
        }
    }
}
