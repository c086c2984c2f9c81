/*
 * TunService's listener for changes of the tunnel's state (TunService.stopCallback); the
 * quick-settings tile sets it while it listens.
 */
package androidx.activity;

public interface TunnelStateListener {
    void onStateChanged();
}
