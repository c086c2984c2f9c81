/*
 * Recovery step posted after a failed resolve: it clears discoveryFlag.busy and calls
 * NearbyService.resolveNext with the same queue and map, so the chain moves on without recording
 * anything for the failed service.
 */
package app.nearby;

import java.util.LinkedHashMap;

import a4.DialogState;

import q3.ServiceQueue;

public final class ResetDiscoveryRunnable implements Runnable {
    public final DialogState discoveryFlag;
    public final NearbyService owner;
    public final ServiceQueue pending;
    public final DialogState resolveFlag;
    public final LinkedHashMap services;
    public final String serviceType;

    public ResetDiscoveryRunnable(DialogState discoveryFlag, DialogState resolveFlag, NearbyService nearbyService, String str, LinkedHashMap linkedHashMap, ServiceQueue serviceQueue) {
        this.discoveryFlag = discoveryFlag;
        this.resolveFlag = resolveFlag;
        this.pending = serviceQueue;
        this.owner = nearbyService;
        this.serviceType = str;
        this.services = linkedHashMap;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Clearing the flag before resolveNext matches the success path in
        // ServiceResolvedRunnable, so both outcomes leave the flag in the same state.
        this.discoveryFlag.busy = false;
        NearbyService.resolveNext(this.resolveFlag, this.discoveryFlag, this.owner, this.serviceType, this.services, this.pending);
    }
}
