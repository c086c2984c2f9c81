/*
 * The start request as VpnHelper writes it: (VpnConfig, CompletableFuture, kind).
 */
package app.support;

public final class VpnStartRequest extends a2.TunnelRequest {
    public final int kind;

    public VpnStartRequest(Object config, Object future, int kind) {
        super(config, future);
        this.kind = kind;
    }
}
