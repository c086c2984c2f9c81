/*
 * The VPN start request that TunService takes from its pendingStart slot: b is the VpnConfig, c
 * the CompletableFuture that receives the tunnel's descriptor.
 */
package a2;

public class u_2 {
    public final Object b;
    public final Object c;

    public u_2(Object b, Object c) {
        this.b = b;
        this.c = c;
    }
}
