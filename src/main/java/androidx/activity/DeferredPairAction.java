/*
 * Runs one of several deferred actions chosen by a selector, with two targets, first and second.
 * run() casts both targets to the types that the selector implies, performs one action, and lets
 * any throwable out through sneakyThrow. The actions include delivering a typeface, finishing a
 * scan with text or a full result intent, copying picked documents into the cache and reporting
 * their paths to the native side, starting the native runtime, and detaching a panel view. The case
 * that saves scan images and the case that copies picked documents do blocking file I/O on
 * whichever thread runs them.
 */
package androidx.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.system.Os;

import com.github.valdeno.moho.internal.droidscan.ScanActivity;

import dev.mygo.MyGoNative;

import java.io.File;
import java.util.ArrayList;

import app.bridge.AppBridge;
import app.bridge.PageHost;
import app.bridge.PanelHolder;
import app.bridge.PickRequest;
import app.nearby.NativeBridge;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.EmptyList;
import settings.AppSettings;

public final class DeferredPairAction implements Runnable {
    public final Object second;
    public final Object first;
    // Selects which action run() performs.
    public final int kind;

    /**
     * The argument order differs from the field order: obj goes to first, obj2 goes to second, and
     * kind comes last.
     */
    public DeferredPairAction(Object obj, Object obj2, int kind) {
        this.kind = kind;
        this.first = obj;
        this.second = obj2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            int kind = this.kind;
            // Local obj is field second and obj2 is field first, the reverse of the constructor's
            // parameter names.
            Object obj = this.second;
            Object obj2 = this.first;
            switch (kind) {
                case 2:
                    ScanActivity scanActivity = (ScanActivity) obj2;
                    String str = (String) obj;
                    scanActivity.finishWithResult(str, null, true);
                    return;
                case 4:
                    PickRequest pickRequest = (PickRequest) obj2;
                    long req = pickRequest.req;
                    ArrayList uris = (ArrayList) obj;
                    try {
                        // Each pick gets a fresh cache directory named by System.nanoTime(), so
                        // files from separate picks do not mix.
                        File file = new File(AppBridge.getAppContext().getCacheDir(), "picked/" + System.nanoTime());
                        file.mkdirs();
                        int uriIndex = 0;
                        ArrayList paths;
                        // Directory picks are copied as whole trees and file picks one file at a
                        // time; the paths keep the order of the input URIs.
                        if (pickRequest.directories) {
                            paths = new ArrayList<>(uris.size());
                            int size = uris.size();
                            while (uriIndex < size) {
                                Object uri = uris.get(uriIndex);
                                uriIndex++;
                                paths.add(AppBridge.copyTreeToDirectory((Uri) uri, file).getAbsolutePath());
                            }
                        } else {
                            paths = new ArrayList<>(uris.size());
                            int size = uris.size();
                            while (uriIndex < size) {
                                Object uri = uris.get(uriIndex);
                                uriIndex++;
                                paths.add(AppBridge.copyUriToFile((Uri) uri, file).getAbsolutePath());
                            }
                        }
                        // On success the request id, the absolute paths and an empty error string
                        // are encoded; the second argument is whether the current looper is the
                        // main looper.
                        MyGoNative.event(AppSettings.encodePickResult(req, paths, ""), Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper()));
                    } catch (Exception e) {
                        byte[] errorEvent = AppSettings.encodePickResult(req, EmptyList.INSTANCE, e.toString());
                        NativeBridge.postEvent(Looper.myLooper(), errorEvent);
                    }
                    return;
                case 5:
                    String resourcesPath = (String) obj2;
                    Context context = (Context) obj;
                    // MYGO_RESOURCES is set, overwriting any earlier value, before start runs, so
                    // the variable is already in the process environment when the native runtime
                    // starts.
                    Os.setenv("MYGO_RESOURCES", resourcesPath, true);
                    Intrinsics.checkNotNull(context);
                    MyGoNative.start(context);
                    return;
                default:
                    // Every selector not handled above removes the panel's container view from the
                    // host.
                    PageHost pageHost = (PageHost) obj2;
                    pageHost.removeView(((PanelHolder) obj).container);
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
