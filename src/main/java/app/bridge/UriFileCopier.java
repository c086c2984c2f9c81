/*
 * Copies a local file into a content Uri on the calling thread and reports the result to native
 * code under requestId. The output stream is opened first; if that fails, including when the
 * resolver returns null, an error packet goes out through NativeBridge and the file is never
 * opened. Otherwise the file at path and the Uri stream are passed to ByteStreamsKt.copyTo. On
 * success a packet carrying CollectionsKt.listOf of the Uri string goes out through
 * MyGoNative.event rather than NativeBridge.
 */
package app.bridge;

import android.net.Uri;
import android.os.Looper;

import app.nearby.NativeBridge;
import settings.AppSettings;
import dev.mygo.MyGoNative;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.Objects;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;

public final class UriFileCopier implements Runnable {
    public final long requestId;
    public final String path;
    public final Uri uri;

    public UriFileCopier(Uri uri, long requestId, String path) {
        this.uri = uri;
        this.requestId = requestId;
        this.path = path;
    }

    @Override
    public final void run() {
        Uri uri = this.uri;
        long requestId = this.requestId;
        String path = this.path;
        OutputStream out;
        try {
            out = AppBridge.getAppContext().getContentResolver().openOutputStream(uri);
            // requireNonNull turns a null stream from openOutputStream into a
            // NullPointerException, so the catch below reports it like any other open failure.
            Objects.requireNonNull(out);
        } catch (Exception e) {
            byte[] resultPacket = AppSettings.buildResponse(requestId, EmptyList.INSTANCE, e.toString());
            NativeBridge.deliver(Looper.myLooper(), resultPacket);
            return;
        }

        try {
            // Both streams are closed even when copying fails; a failure is reported as an error packet.
            try {
                FileInputStream input = new FileInputStream(new File(path));
                try {
                    ByteStreamsKt.copyTo(input, out, 8192);
                } catch (Throwable t) {
                    CloseableKt.closeFinally(input, t);
                    throw t;
                }
                input.close();
            } catch (Throwable t) {
                CloseableKt.closeFinally(out, t);
                throw t;
            }
            out.close();

            byte[] successPacket = AppSettings.buildResponse(requestId, CollectionsKt.listOf(uri.toString()), "");
            // The second argument is true only when run executes on the main thread's looper.
            MyGoNative.event(successPacket, Objects.equals(Looper.myLooper(), Looper.getMainLooper()));
        } catch (Exception e2) {
            byte[] errorPacket = AppSettings.buildResponse(requestId, EmptyList.INSTANCE, e2.toString());
            NativeBridge.deliver(Looper.myLooper(), errorPacket);
        }
    }
}
