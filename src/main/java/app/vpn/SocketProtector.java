/*
 * Keeps the connection-owner answering loop of one tunnel running: it runs while the service still
 * holds the tunnel it was started for.
 */
package app.vpn;

import android.os.ParcelFileDescriptor;

import com.github.valdeno.moho.internal.droidvpn.TunService;

public final class SocketProtector {
    public final TunService service;
    public final ParcelFileDescriptor tunnel;

    public SocketProtector(TunService service, ParcelFileDescriptor tunnel) {
        this.service = service;
        this.tunnel = tunnel;
    }

    public Object shouldRun() {
        return service.tunnel == tunnel;
    }
}
