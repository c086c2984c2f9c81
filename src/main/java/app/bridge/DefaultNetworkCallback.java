/*
 * Watches the default network and runs its task (CallableTask kind 1, which tells the native side
 * about the network) on every change.
 */
package app.bridge;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import app.vpn.CallableTask;

public final class DefaultNetworkCallback extends ConnectivityManager.NetworkCallback {
    public final CallableTask onChange;

    public DefaultNetworkCallback(CallableTask onChange) {
        this.onChange = onChange;
    }

    @Override
    public void onAvailable(Network network) {
        onChange.invoke();
    }

    @Override
    public void onLost(Network network) {
        onChange.invoke();
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
        onChange.invoke();
    }
}
