/*
 * NsdManager resolve callback that turns each outcome into a runnable on the owner's handler. A
 * success posts a mode-1 ServiceResolvedRunnable that may record the service. A failure posts
 * ResetDiscoveryRunnable, which only resets the flag and continues. Either way the next step runs
 * through NearbyService.resolveNext.
 */
package app.nearby;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.util.LinkedHashMap;

import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.ArrayDeque;

public final class ServiceResolveListener implements NsdManager.ResolveListener {
    public final Ref.BooleanRef discoveryFlag;
    public final NearbyService owner;
    public final ArrayDeque pending;
    public final Ref.BooleanRef resolveFlag;
    public final String serviceType;
    public final LinkedHashMap services;

    public ServiceResolveListener(Ref.BooleanRef discoveryFlag, Ref.BooleanRef resolveFlag, NearbyService nearbyService, String str, LinkedHashMap linkedHashMap, ArrayDeque serviceQueue) {
        this.owner = nearbyService;
        this.discoveryFlag = discoveryFlag;
        this.resolveFlag = resolveFlag;
        this.pending = serviceQueue;
        this.serviceType = str;
        this.services = linkedHashMap;
    }

    @Override // android.net.nsd.NsdManager.ResolveListener
    public final void onResolveFailed(NsdServiceInfo nsdServiceInfo, int i) {
        // The error code is not inspected, so every failure reason is handled the same way.
        Intrinsics.checkNotNullParameter(nsdServiceInfo, "info");
        NearbyService nearbyService = this.owner;
        nearbyService.handler.post(new ResetDiscoveryRunnable(this.discoveryFlag, this.resolveFlag, nearbyService, this.serviceType, this.services, this.pending));
    }

    @Override // android.net.nsd.NsdManager.ResolveListener
    public final void onServiceResolved(NsdServiceInfo nsdServiceInfo) {
        // The resolved info is passed on as is; the host, id and attribute checks all happen in
        // ServiceResolvedRunnable.
        Intrinsics.checkNotNullParameter(nsdServiceInfo, "info");
        NearbyService nearbyService = this.owner;
        nearbyService.handler.post(new ServiceResolvedRunnable(this.discoveryFlag, nsdServiceInfo, this.serviceType, this.resolveFlag, this.services, this.pending, nearbyService));
    }
}
