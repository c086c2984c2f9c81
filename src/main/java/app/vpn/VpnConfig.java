/*
 * What VPN_Open asks for: the session name, the MTU, the apps kept out of the tunnel and the path
 * of the connection-owner pipe (empty for none).
 */
package app.vpn;

import java.util.List;

public final class VpnConfig {
    public final String session;
    public final int mtu;
    public final List<String> disallowedApps;
    public final String ownersPath;

    public VpnConfig(String session, int mtu, List<String> disallowedApps, String ownersPath) {
        this.session = session;
        this.mtu = mtu;
        this.disallowedApps = disallowedApps;
        this.ownersPath = ownersPath;
    }
}
