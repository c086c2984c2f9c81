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

import a4.DialogState;
import a4.Preconditions;

import q3.ServiceQueue;

public final class ServiceDiscoveryListener implements NsdManager.DiscoveryListener {
    /**
     * State shared by every runnable this listener posts: the two busy flags, the queue of
     * services waiting to be resolved, and the map of results keyed by id.
     */
    public final DialogState discoveryFlag;
    public final NearbyService owner;
    public final DialogState resolveFlag;
    public final String serviceType;
    public final ServiceQueue pending;
    public final LinkedHashMap services;

    /**
     * serviceType is passed on as the string that ServiceResolvedRunnable compares service names
     * and ids against.
     */
    public ServiceDiscoveryListener(DialogState discoveryFlag, DialogState resolveFlag, NearbyService nearbyService, String str, LinkedHashMap linkedHashMap, ServiceQueue serviceQueue) {
        this.owner = nearbyService;
        this.serviceType = str;
        this.pending = serviceQueue;
        this.discoveryFlag = discoveryFlag;
        this.resolveFlag = resolveFlag;
        this.services = linkedHashMap;
    }

    @Override // android.net.nsd.NsdManager.DiscoveryListener
    public final void onDiscoveryStarted(String str) {
        Preconditions.checkNotNullParameter(str, "type");
    }

    @Override // android.net.nsd.NsdManager.DiscoveryListener
    public final void onDiscoveryStopped(String str) {
        Preconditions.checkNotNullParameter(str, "type");
    }

    @Override // android.net.nsd.NsdManager.DiscoveryListener
    public final void onServiceFound(NsdServiceInfo nsdServiceInfo) {
        Preconditions.checkNotNullParameter(nsdServiceInfo, "info");
        NearbyService nearbyService = this.owner;
        nearbyService.handler.post(new ServiceResolvedRunnable(nsdServiceInfo, this.serviceType, this.pending, this.discoveryFlag, this.resolveFlag, nearbyService, this.services));
    }

    @Override // android.net.nsd.NsdManager.DiscoveryListener
    public final void onServiceLost(NsdServiceInfo nsdServiceInfo) {
        Preconditions.checkNotNullParameter(nsdServiceInfo, "info");
    }

    @Override // android.net.nsd.NsdManager.DiscoveryListener
    public final void onStartDiscoveryFailed(String str, int i) {
        Preconditions.checkNotNullParameter(str, "type");
    }

    @Override // android.net.nsd.NsdManager.DiscoveryListener
    public final void onStopDiscoveryFailed(String str, int i) {
        Preconditions.checkNotNullParameter(str, "type");
    }
}
