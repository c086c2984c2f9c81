/*
 * The VPN start request that TunService takes from its pendingStart slot: config is the VpnConfig,
 * future the CompletableFuture that receives the tunnel's descriptor.
 */
package a2;

public class TunnelRequest {
    public final Object config;
    public final Object future;

    public TunnelRequest(Object config, Object future) {
        this.config = config;
        this.future = future;
    }
}
