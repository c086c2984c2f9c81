/*
 * Failure callback that ends a discovery round early. It posts a mode-1 DiscoveryResultPoster to
 * the service handler, so stopAndResume runs on that handler's thread rather than the caller's,
 * and it reports the failure as consumed.
 */
package app.nearby;

import kotlin.jvm.internal.Ref;

import kotlinx.coroutines.CancellableContinuation;

import java.util.LinkedHashMap;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

public final class BrowseFailureHandler implements Function1 {
    public final Ref.BooleanRef flag;
    public final ServiceDiscoveryListener listener;
    public final NearbyService owner;
    public final LinkedHashMap services;
    public final CancellableContinuation state;

    public BrowseFailureHandler(Ref.BooleanRef dialogState, CancellableContinuation stateHolder, ServiceDiscoveryListener serviceDiscoveryListener, NearbyService nearbyService, LinkedHashMap linkedHashMap) {
        this.owner = nearbyService;
        this.flag = dialogState;
        this.listener = serviceDiscoveryListener;
        this.state = stateHolder;
        this.services = linkedHashMap;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument must be a Throwable or the cast throws; its contents are not read, so every
        // failure triggers the same stop.
        Throwable th = (Throwable) obj;
        NearbyService nearbyService = this.owner;
        nearbyService.handler.post(new DiscoveryResultPoster(this.flag, nearbyService, this.listener, this.state, this.services, 1));
        return Unit.INSTANCE;
    }
}
