/*
 * NsdManager discovery callback for one browse round. Only onServiceFound does work: it wraps the
 * found service in a mode-0 ServiceResolvedRunnable and posts it to the owner's handler, so
 * queueing and duplicate checks run on that handler's thread instead of the callback's. The
 * started, stopped, lost and failure callbacks only check their arguments. A lost service
 * therefore stays in the map, and a start failure reported here does not end the round.
 */
package app.nearby;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.util.LinkedHashMap;

import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.ArrayDeque;

public final class ServiceDiscoveryListener implements NsdManager.DiscoveryListener {
    /**
     * State shared by every runnable this listener posts: the two busy flags, the queue of
     * services waiting to be resolved, and the map of results keyed by id.
     */
    public final Ref.BooleanRef discoveryFlag;
    public final NearbyService owner;
    public final Ref.BooleanRef resolveFlag;
    public final String serviceType;
    public final ArrayDeque pending;
    public final LinkedHashMap services;

    /**
     * serviceType is passed on as the string that ServiceResolvedRunnable compares service names
     * and ids against.
     */
    public ServiceDiscoveryListener(Ref.BooleanRef discoveryFlag, Ref.BooleanRef resolveFlag, NearbyService nearbyService, String str, LinkedHashMap linkedHashMap, ArrayDeque serviceQueue) {
        this.owner = nearbyService;
        this.serviceType = str;
        this.pending = serviceQueue;
        this.discoveryFlag = discoveryFlag;
        this.resolveFlag = resolveFlag;
        this.services = linkedHashMap;
    }

    @Override // android.net.nsd.NsdManager.DiscoveryListener
    public final void onDiscoveryStarted(String str) {
        Intrinsics.checkNotNullParameter(str, "type");
    }

    @Override // android.net.nsd.NsdManager.DiscoveryListener
    public final void onDiscoveryStopped(String str) {
        Intrinsics.checkNotNullParameter(str, "type");
    }

    @Override // android.net.nsd.NsdManager.DiscoveryListener
    public final void onServiceFound(NsdServiceInfo nsdServiceInfo) {
        Intrinsics.checkNotNullParameter(nsdServiceInfo, "info");
        NearbyService nearbyService = this.owner;
        nearbyService.handler.post(new ServiceResolvedRunnable(nsdServiceInfo, this.serviceType, this.pending, this.discoveryFlag, this.resolveFlag, nearbyService, this.services));
    }

    @Override // android.net.nsd.NsdManager.DiscoveryListener
    public final void onServiceLost(NsdServiceInfo nsdServiceInfo) {
        Intrinsics.checkNotNullParameter(nsdServiceInfo, "info");
    }

    @Override // android.net.nsd.NsdManager.DiscoveryListener
    public final void onStartDiscoveryFailed(String str, int i) {
        Intrinsics.checkNotNullParameter(str, "type");
    }

    @Override // android.net.nsd.NsdManager.DiscoveryListener
    public final void onStopDiscoveryFailed(String str, int i) {
        Intrinsics.checkNotNullParameter(str, "type");
    }
}
