/*
 * Finds which app owns a connection given as a protocol name and two addresses separated by
 * spaces. The uid comes from ConnectivityManager.getConnectionOwnerUid. The uid's first package
 * name is cached in a concurrent map, so repeated lookups for one uid ask the PackageManager only
 * once.
 */
package app.vpn;

import android.net.ConnectivityManager;
import android.system.OsConstants;

import settings.AppSettings;

import com.github.valdeno.moho.internal.droidvpn.TunService;

import java.io.File;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ConnectionOwnerResolver {
    public final ConnectivityManager connectivity;
    public final File file;
    public final SocketProtector options;
    public final TunService service;
    /**
     * The map is shared across threads. A uid with no package caches the empty string, so it is
     * not looked up again.
     */
    public final ConcurrentHashMap uidPackages;

    public ConnectionOwnerResolver(TunService tunService, File file, SocketProtector socketProtector) {
        this.service = tunService;
        this.file = file;
        this.options = socketProtector;
        this.connectivity = tunService.getSystemService(ConnectivityManager.class);
        this.uidPackages = new ConcurrentHashMap();
    }

    /** Takes "proto local remote" and answers "uid package", or "-1 " when unknown. */
    public final String findConnectionOwner(String str) {
        int protocol;
        List parts = StringsKt.split(str, new char[]{' '}, false, 0);
        String protocolName = (String) CollectionsKt.getOrNull(parts, 0);
        if (Intrinsics.areEqual(protocolName, "tcp")) {
            protocol = OsConstants.IPPROTO_TCP;
        } else if (Intrinsics.areEqual(protocolName, "udp")) {
            protocol = OsConstants.IPPROTO_UDP;
        } else {
            return "-1 ";
        }
        int uid = -1;
        // Anything but exactly three parts gives "-1 ", even with a valid protocol. For example, a
        // protocol with only one address splits into two parts.
        if (parts.size() == 3) {
            try {
                // A lookup that throws leaves uid at -1, so errors also give "-1 ".
                uid = this.connectivity.getConnectionOwnerUid(protocol, AppSettings.parseAddress((String) parts.get(1)), AppSettings.parseAddress((String) parts.get(2)));
            } catch (Exception e) {
            }
            if (uid != -1) {
                Integer uidKey = Integer.valueOf(uid);
                ConcurrentHashMap concurrentHashMap = this.uidPackages;
                String ownerPackage = (String) concurrentHashMap.get(uidKey);
                if (ownerPackage == null) {
                    String[] packagesForUid = this.service.getPackageManager().getPackagesForUid(uid);
                    String firstPackage = (packagesForUid == null || packagesForUid.length == 0) ? null : packagesForUid[0];
                    if (firstPackage == null) {
                        firstPackage = "";
                    }
                    // putIfAbsent keeps the first value any thread stored. If another thread got
                    // there first, its value is returned and used.
                    ownerPackage = (String) concurrentHashMap.putIfAbsent(uidKey, firstPackage);
                    if (ownerPackage == null) {
                        ownerPackage = firstPackage;
                    }
                }
                // Example: uid 10123 with an empty cached package gives "10123 ", with a trailing
                // space.
                return uid + " " + ownerPackage;
            }
        }
        return "-1 ";
    }
}
