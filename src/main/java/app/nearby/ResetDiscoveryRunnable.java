/*
 * Recovery step posted after a failed resolve: it clears discoveryFlag.element and calls
 * NearbyService.resolveNext with the same queue and map, so the chain moves on without recording
 * anything for the failed service.
 */
package app.nearby;

import java.util.LinkedHashMap;

import kotlin.jvm.internal.Ref;

import kotlin.collections.ArrayDeque;

public final class ResetDiscoveryRunnable implements Runnable {
    public final Ref.BooleanRef discoveryFlag;
    public final NearbyService owner;
    public final ArrayDeque pending;
    public final Ref.BooleanRef resolveFlag;
    public final LinkedHashMap services;
    public final String serviceType;

    public ResetDiscoveryRunnable(Ref.BooleanRef discoveryFlag, Ref.BooleanRef resolveFlag, NearbyService nearbyService, String str, LinkedHashMap linkedHashMap, ArrayDeque serviceQueue) {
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
        this.discoveryFlag.element = false;
        NearbyService.resolveNext(this.resolveFlag, this.discoveryFlag, this.owner, this.serviceType, this.services, this.pending);
    }
}
