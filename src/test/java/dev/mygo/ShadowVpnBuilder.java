/*
 * Stands in for VpnService.Builder. Each configuration call appends a readable line to a shared
 * list, such as "mtu " followed by the value, and returns the real builder so calls still chain.
 * establish hands back a descriptor on a fresh temporary file in place of a tun device, so the
 * tunnel can be read and written without the system.
 */
package dev.mygo;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** The system's tun interface, which Robolectric lacks: records the tunnel's settings and opens a file as it. */
@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {
    /**
     * Nothing here clears it, so lines from earlier builders stay until a test clears the list.
     */
    public static final List<String> settings = new ArrayList<>();

    @RealObject
    private VpnService.Builder real;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefix) {
        settings.add("address " + address + "/" + prefix);
        // Returning the real builder rather than this shadow keeps chained calls going through the
        // shadowed methods.
        return real;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefix) {
        settings.add("route " + address + "/" + prefix);
        return real;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        settings.add("dns " + address);
        return real;
    }

    @Implementation
    protected VpnService.Builder setMtu(int mtu) {
        settings.add("mtu " + mtu);
        return real;
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String pkg) {
        settings.add("disallowed " + pkg);
        return real;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws Exception {
        // Each call makes a new empty file and opens it read-write.
        File tun = File.createTempFile("tun", null);
        return ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
    }
}
