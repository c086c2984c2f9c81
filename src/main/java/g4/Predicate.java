/*
 * Kind 1 closes a tunnel descriptor that arrives after its VPN_Open call gave up, so nothing
 * keeps it open.
 */
package g4;

import android.os.ParcelFileDescriptor;

import java.io.IOException;

public final class Predicate {
    public final int kind;

    public Predicate(int kind) {
        this.kind = kind;
    }

    public void b(Object late) {
        if (late instanceof ParcelFileDescriptor) {
            try {
                ((ParcelFileDescriptor) late).close();
            } catch (IOException ignored) {
            }
        }
    }
}
