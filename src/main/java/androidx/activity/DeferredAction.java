/*
 * Runs one of many small deferred actions behind a single Runnable. The constructor stores a
 * selector and one target object; run() casts the target to the type that selector expects and
 * performs a single action on it. Instances are handed to whatever posts Runnables (a view,
 * handler, choreographer or thread), and a selector that does not match the target's type fails
 * with a ClassCastException inside run(). Any throwable, checked ones included, leaves run()
 * unchanged through sneakyThrow. Some actions keep shared state consistent across calls:
 * draw-executor slots, font-loader callbacks, lifecycle flags, tunnel ownership and the spring
 * animation list.
 */
package androidx.activity;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;
import android.widget.PopupMenu;

import com.github.valdeno.moho.internal.droidvpn.TunService;
import com.oboo.bowel.BowelTileService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import app.bridge.PanelHolder;
import app.bridge.SheetState;
import app.bridge.VisibilityController;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import app.vpn.ConnectionOwnerResolver;
import app.vpn.SocketProtector;

public final class DeferredAction implements Runnable {
    /**
     * Target of the action; its runtime type must match what the selector in kind expects, or run()
     * throws on the cast.
     */
    public final Object target;
    // Selects which action run() performs.
    public final int kind;

    /**
     * Stores both values unchanged; nothing ties kind to obj, so a mismatch only shows when run()
     * casts.
     */
    public DeferredAction(int kind, Object obj) {
        this.kind = kind;
        this.target = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            int kind = this.kind;
            Object obj = this.target;
            switch (kind) {
                case 5:
                    // The active service stops its own current tunnel through stopTunnel; any
                    // other descriptor is closed here directly so it is not left open.
                    ParcelFileDescriptor parcelFileDescriptor = (ParcelFileDescriptor) obj;
                    TunService tunService = TunService.active;
                    if (tunService != null && tunService.tunnel == parcelFileDescriptor) {
                        tunService.stopTunnel();
                        return;
                    } else {
                        parcelFileDescriptor.close();
                        return;
                    }
                case 6:
                    // Answers connection-owner queries line by line over a local socket while
                    // running.
                    ConnectionOwnerResolver connectionOwnerResolver = (ConnectionOwnerResolver) obj;
                    SocketProtector socketProtector = connectionOwnerResolver.options;
                    // The outer loop reconnects after every session ends or fails, pausing 200 ms
                    // between attempts. shouldRun() is checked once per connection, so an open
                    // session keeps serving until the peer closes it or an I/O error occurs.
                    while (((Boolean) socketProtector.shouldRun()).booleanValue()) {
                        LocalSocket localSocket = new LocalSocket();
                        try {
                            // Connects to a filesystem-namespace socket at the resolver's file
                            // path; an IOException here skips to the catch, then the close and the
                            // sleep.
                            localSocket.connect(new LocalSocketAddress(connectionOwnerResolver.file.getPath(), LocalSocketAddress.Namespace.FILESYSTEM));
                            InputStream inputStream = localSocket.getInputStream();
                            Intrinsics.checkNotNullExpressionValue(inputStream, "getInputStream(...)");
                            Charset charset = Charsets.UTF_8;
                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, charset), 8192);
                            OutputStream outputStream = localSocket.getOutputStream();
                            Intrinsics.checkNotNullExpressionValue(outputStream, "getOutputStream(...)");
                            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, charset), 8192);
                            // One query line in, one answer line out. The flush after every answer
                            // sends it at once rather than waiting for the 8192-char buffer to
                            // fill, and readLine returning null means the peer closed, which ends
                            // the session.
                            while (true) {
                                String readLine = bufferedReader.readLine();
                                if (readLine == null) {
                                    break;
                                }
                                bufferedWriter.write(connectionOwnerResolver.findConnectionOwner(readLine));
                                bufferedWriter.write("\n");
                                bufferedWriter.flush();
                            }
                        } catch (IOException e) {
                            // Errors are logged only while still meant to run, so failures caused
                            // by shutting down stay quiet.
                            if (((Boolean) socketProtector.shouldRun()).booleanValue()) {
                                Log.w("bowel-owners", "owner line: " + e.getMessage());
                            }
                        } finally {
                            localSocket.close();
                        }
                        // An InterruptedException from sleep leaves run() through sneakyThrow and
                        // ends the loop.
                        Thread.sleep(200L);
                    }
                    return;
                case 7:
                    TunService tunService2 = (TunService) obj;
                    // Stops the service only when it has no tunnel and no start is pending, so a
                    // start already requested is left alone.
                    if (tunService2.tunnel == null && TunService.pendingStart == null) {
                        tunService2.stopTunnel();
                        return;
                    }
                    return;
                case 8:
                    BowelTileService bowelTileService = (BowelTileService) obj;
                    int tileState = BowelTileService.tileState;
                    bowelTileService.refreshTile();
                    return;
                case 14:
                    ((PopupMenu) obj).show();
                    return;
                case 15:
                    for (PanelHolder panelHolder : ((SheetState) obj).host.getPages()) {
                        panelHolder.owner.refresh();
                    }
                    return;
                case 16:
                    PanelHolder hiddenPanel = (PanelHolder) obj;
                    // Uses INVISIBLE (4), which keeps the container's layout space, unlike GONE; a
                    // null holder or a null container is a no-op.
                    if (hiddenPanel != null) {
                        View view = hiddenPanel.container;
                        if (view == null) {
                            return;
                        }
                        view.setVisibility(View.INVISIBLE);
                        return;
                    }
                    return;
                case 17:
                    ((VisibilityController) obj).host.refresh();
                    return;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions from run() unchanged.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
