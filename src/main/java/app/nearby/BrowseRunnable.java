/*
 * Starts network service discovery for the fixed service type and schedules the end of the round.
 * When discoverServices throws, the round ends at once: the flag is marked busy and a state still
 * loading is completed with an empty list. When it succeeds, a mode-0 DiscoveryResultPoster is
 * posted to run after delayMs.
 */
package app.nearby;

import android.util.Log;

import kotlin.jvm.internal.Ref;

import kotlinx.coroutines.CancellableContinuation;

import java.util.LinkedHashMap;

import kotlin.collections.EmptyList;

public final class BrowseRunnable implements Runnable {
    public final Ref.BooleanRef flag;
    public final ServiceDiscoveryListener listener;
    public final NearbyService owner;
    public final LinkedHashMap services;
    public final CancellableContinuation state;
    public final long delayMs;

    public BrowseRunnable(NearbyService nearbyService, ServiceDiscoveryListener serviceDiscoveryListener, Ref.BooleanRef dialogState, CancellableContinuation stateHolder, long j, LinkedHashMap linkedHashMap) {
        this.owner = nearbyService;
        this.listener = serviceDiscoveryListener;
        this.flag = dialogState;
        this.state = stateHolder;
        this.delayMs = j;
        this.services = linkedHashMap;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ServiceDiscoveryListener serviceDiscoveryListener = this.listener;
        NearbyService nearbyService = this.owner;
        try {
            // 1 is NsdManager.PROTOCOL_DNS_SD
            nearbyService.nsdManager.discoverServices("_bowel._tcp", 1, serviceDiscoveryListener);
        } catch (Exception e) {
            Log.w("bowel", "nearby: browse: " + e);
            this.flag.element = true;
            // Browsing could not start: finish with no results if still waiting.
            if (this.state.isActive()) {
                this.state.resumeWith(EmptyList.INSTANCE);
            }
            return;
        }
        // Posted only on success, so a failed start never reaches stopAndResume from this
        // runnable.
        nearbyService.handler.postDelayed(new DiscoveryResultPoster(this.flag, nearbyService, serviceDiscoveryListener, this.state, this.services, 0), this.delayMs);
    }
}
