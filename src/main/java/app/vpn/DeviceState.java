/*
 * VPN_KeepAlive's answer: whether battery optimisation leaves the app alone, whether the VPN is
 * always on, whether the maker has an auto-start screen, and the maker's name.
 */
package app.vpn;

public final class DeviceState {
    public final boolean connected;
    public final boolean alwaysOn;
    public final boolean prepared;
    public final String message;

    public DeviceState(boolean connected, boolean alwaysOn, boolean prepared, String message) {
        this.connected = connected;
        this.alwaysOn = alwaysOn;
        this.prepared = prepared;
        this.message = message;
    }
}
