/*
 * Kind 1 takes a tunnel descriptor that arrives after its VPN_Open call gave up and hands it to
 * androidx.activity.DeferredAction kind 5 on the main looper: the active service stops a tunnel it
 * kept, any other descriptor is closed, so nothing keeps it open.
 */
package g4;

import android.os.Handler;
import android.os.Looper;

import androidx.activity.DeferredAction;

public final class LateTunnelCloser {
    public final int kind;

    public LateTunnelCloser(int kind) {
        this.kind = kind;
    }

    public void close(Object late) {
        new Handler(Looper.getMainLooper()).post(new DeferredAction(5, late));
    }
}
