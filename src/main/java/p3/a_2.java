/*
 * The release build's name for Kotlin's listOf of one item, stream copy and closeFinally; each
 * hands on to the Kotlin standard library.
 */
package p3;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;

public final class a_2 {
    public static List y(Object item) { return CollectionsKt.listOf(item); }

    public static long i(InputStream in, OutputStream out) throws IOException { return ByteStreamsKt.copyTo(in, out, 8192); }

    public static void d(Closeable closeable, Throwable cause) { CloseableKt.closeFinally(closeable, cause); }
}
