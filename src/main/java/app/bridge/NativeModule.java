/*
 * Connects Java code to the native side through Native's registry of objects keyed by long
 * references. closeObject and getObject look entries up in that registry. runTask starts a
 * coroutine on Native's scope and records its task in the shared pending-task table under the same
 * reference. errorBytes builds an error reply in MessageWriter's format, with header code 1.
 * Subclasses supply createThrowable and dispatch, and invoke returns zero unless it is overridden.
 */
package app.bridge;

import android.content.res.TypedArray;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import app.nearby.DiscoverCoroutine;

import dev.mygo.Native;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import kotlinx.coroutines.Job;

public abstract class NativeModule {
    public NativeModule() {
        new AtomicLong();
    }

    /** Releases whatever native-side object is registered under the given reference. */
    public static final void closeObject(final long ref) throws Exception {
        // A reference with no entry yields null, which matches neither branch below, so closing an
        // unknown or already removed reference does nothing.
        final Object o = Native.INSTANCE.getObjects$mygo_release().get(ref);

        // AutoCloseable entries are released through close(). An exception from close() reaches
        // the caller, which is why the method declares Exception.
        if (o instanceof AutoCloseable) {
            final AutoCloseable closeable = (AutoCloseable) o;

            if (closeable instanceof AutoCloseable) {
                ((AutoCloseable) closeable).close();
            } else if (closeable instanceof ExecutorService) {
                final ExecutorService executorService = (ExecutorService) closeable;

                if (executorService != ForkJoinPool.commonPool()) {
                    boolean terminated = executorService.isTerminated();

                    if (!terminated) {
                        boolean interrupted = false;

                        executorService.shutdown();

                        do
                            try {
                                terminated = executorService.awaitTermination(1, TimeUnit.DAYS);
                            } catch (final InterruptedException ignored) {
                                if (!interrupted) {
                                    executorService.shutdownNow();
                                    interrupted = true;
                                }
                            }
                        while (!terminated);

                        if (interrupted) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
            } else if (closeable instanceof TypedArray) {
                ((TypedArray) closeable).recycle();
            } else if (closeable instanceof MediaMetadataRetriever) {
                ((MediaMetadataRetriever) closeable).release();
            } else {
                if (!(closeable instanceof MediaDrm)) {
                    throw new IllegalArgumentException();
                }

                ((MediaDrm) closeable).release();
            }
        } else if (o instanceof View) {
            // A View is not closed but detached. It is removed from its parent when that parent is
            // a ViewGroup, and it is left alone when it has no parent.
            final View view = (View) o;

            final ViewParent parent = view.getParent();

            final ViewGroup viewGroup = parent instanceof ViewGroup ? (ViewGroup) parent : null;

            if (viewGroup != null) {
                viewGroup.removeView(view);
            }
        }
    }

    public static final Object getObject(final long ref) throws NativeClosedException {
        final Object o = Native.INSTANCE.getObjects$mygo_release().get(ref);

        // A missing reference and a reference mapped to null are handled the same way: both throw
        // NativeClosedException, so callers never receive null.
        if (o == null) {
            throw new NativeClosedException();
        }

        return o;
    }

    public abstract Throwable createThrowable(final String name);

    public abstract byte[] dispatch(
            final String name,
            final long ref,
            final byte[] arg,
            final long callback
    );

    /**
     * Ignores its arguments and returns 0. The method is not final, so subclasses may override it.
     */
    public long invoke(final String name, final long ref, final long[] args) {
        return 0L;
    }

    /** Launches the coroutine in the native scope and registers it under the given reference. */
    public static final void runTask(final long ref, final DiscoverCoroutine coroutine) {
        try {
            final Job deferred = NativeEventTaskKt.launchTask(coroutine, ref);

            // Registration holds the pending table's lock, so it cannot interleave with other code
            // that synchronizes on that table.
            final PendingRequests pending = Native.INSTANCE.getTasks$mygo_release();

            synchronized (pending) {
                // A reference already in finished is consumed and the task is not stored.
                // Otherwise, a reference in canceled is consumed and the task is cancelled; either
                // way the task is then stored in jobs under the reference.
                if (!pending.finished.remove(ref)) {
                    if (pending.canceled.remove(ref)) {
                        deferred.cancel(null);
                    }

                    pending.jobs.put(ref, deferred);

                    return;
                }
            }
        } catch (final Throwable th) {
            // Every throwable, checked ones included, leaves unchanged through rethrow. The throw
            // keyword only satisfies the compiler, since rethrow never returns.
            throw rethrow(th);
        }
    }

    public static final byte[] errorBytes(final String name) {
        final MessageWriter writer = new MessageWriter();

        try {
            final String message = "native: no function " + name + ": generate the module's Kotlin again";

            // The exception is thrown and caught at once, so writeError receives it as an ordinary
            // throwable carrying the missing function's name.
            throw new NoFunctionException(message);
        } catch (final Throwable throwable) {
            // Bytes 0 to 7 stay free for the header, which finishWithHeader then fills with the
            // value 1.
            writer.position = 8;

            Native.INSTANCE.writeError(writer, throwable);

            return writer.finishWithHeader(1L);
        }
    }

    /** Throws the given throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown as is, with no
        // wrapping and no throws clause needed at call sites. The RuntimeException return type
        // lets callers write throw rethrow(x).
        throw (T) thrown;
    }
}
