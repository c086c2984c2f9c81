/*
 * Maps the device manufacturer to a fixed list of vendor settings screens that manage background
 * auto-start, each given as a (package, activity) pair. Several manufacturer names share one list.
 * VpnHelper treats an empty result as no auto-start support and otherwise tries the entries in
 * order.
 */
package app.vpn;

import android.os.Build;

import java.util.List;
import java.util.Locale;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.text.StringsKt;

/** Vendor settings screens that manage background auto-start, as (package, activity) pairs. */
public abstract class AutoStartVendors {
    /**
     * The lists are built once at class load. Within each list, entries are in the order they are
     * tried.
     */
    public static final List meizuActivities;
    public static final List oppoActivities;
    public static final List samsungActivities;
    public static final List xiaomiActivities = CollectionsKt.listOf(new Pair("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
    public static final List huaweiActivities = CollectionsKt.listOf(new Pair[]{new Pair("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"), new Pair("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity")});
    public static final List vivoActivities = CollectionsKt.listOf(new Pair[]{new Pair("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"), new Pair("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager")});

    static {
        oppoActivities = CollectionsKt.listOf(new Pair[]{new Pair("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"), new Pair("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"), new Pair("com.oplus.safecenter", "com.oplus.safecenter.permission.startup.StartupAppListActivity"), new Pair("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity")});
        samsungActivities = CollectionsKt.listOf(new Pair("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"));
        meizuActivities = CollectionsKt.listOf(new Pair("com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity"));
    }

    public static List getAutoStartActivities() {
        String manufacturer = Build.MANUFACTURER;
        // The name passes through StringsKt.trim and is lowercased with Locale.ROOT, so a name written
        // in capitals still matches its lowercase case label. After that the match must be exact,
        // so a name with extra words falls to the default.
        String lowerCase = StringsKt.trim((CharSequence) manufacturer).toString().toLowerCase(Locale.ROOT);
        switch (lowerCase) {
            case "oppo":
            case "oneplus":
            case "realme":
                return oppoActivities;
            case "xiaomi":
            case "redmi":
            case "poco":
                return xiaomiActivities;
            case "samsung":
                return samsungActivities;
            case "meizu":
                return meizuActivities;
            case "honor":
            case "huawei":
                return huaweiActivities;
            case "iqoo":
            case "vivo":
                return vivoActivities;
            default:
                // Any other manufacturer gets an empty list.
                return EmptyList.INSTANCE;
        }
    }
}
