/*
 * The start request as VpnHelper writes it: (VpnConfig, CompletableFuture, kind).
 */
package app.support;

public final class MatcherResult extends a2.u_2 {
    public final int kind;

    public MatcherResult(Object config, Object future, int kind) {
        super(config, future);
        this.kind = kind;
    }
}
