/*
 * Runnable posted to the nearby service's handler that ends a discovery round by calling
 * NearbyService.stopAndResume with the shared flag, state holder, listener and collected services
 * map. Mode 0 is posted with a delay after browsing starts, and mode 1 is posted immediately from
 * BrowseFailureHandler; both branches make the same call, so mode only records which path posted
 * it.
 */
package app.nearby;

import kotlin.jvm.internal.Ref;

import kotlinx.coroutines.CancellableContinuation;

import java.util.LinkedHashMap;

public final class DiscoveryResultPoster implements Runnable {
    public final Ref.BooleanRef discoveryFlag;
    public final int mode;
    public final NearbyService owner;
    public final ServiceDiscoveryListener sink0;
    public final CancellableContinuation sink1;
    public final LinkedHashMap source;

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                NearbyService.stopAndResume(this.discoveryFlag, this.sink1, this.sink0, this.owner, this.source);
                return;
            default:
                NearbyService.stopAndResume(this.discoveryFlag, this.sink1, this.sink0, this.owner, this.source);
                return;
        }
    }

    public DiscoveryResultPoster(Ref.BooleanRef dialogState, NearbyService nearbyService, ServiceDiscoveryListener serviceDiscoveryListener, CancellableContinuation stateHolder, LinkedHashMap linkedHashMap, int i) {
        this.mode = i;
        this.discoveryFlag = dialogState;
        this.owner = nearbyService;
        this.sink0 = serviceDiscoveryListener;
        this.sink1 = stateHolder;
        this.source = linkedHashMap;
    }
}
