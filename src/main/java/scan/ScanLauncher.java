/*
 * Starts the scanner activity and blocks the calling thread until a result arrives, with
 * ScanActivity.lock guarding one shared pending future. The first caller publishes its future and
 * labels, then launches the activity. A concurrent caller finds that future and waits on it
 * instead, so both get the same value or exception.
 */
package scan;

import android.content.Context;
import android.content.Intent;

import com.github.valdeno.moho.internal.droidscan.ScanActivity;

import dev.mygo.Native;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

public final class ScanLauncher {

    public static String scan(ScanLabels labels) {
        // Reentrant: if a scan is already in progress, just await it.
        CompletableFuture<String> future = new CompletableFuture<>();
        CompletableFuture<String> existing;
        synchronized (ScanActivity.lock) {
            if (ScanActivity.pendingResult != null) {
                existing = ScanActivity.pendingResult;
            } else {
                // Labels are stored only by the caller that launches; a second caller's labels are
                // ignored.
                ScanActivity.pendingResult = future;
                ScanActivity.cachedStrings = labels;
                existing = null;
            }
        }
        if (existing != null) return await(existing);

        Native core = Native.INSTANCE;
        Intent intent = new Intent(core.getContext(), ScanActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            Context activity = core.getActivity();
            // Uses the current activity when there is one and falls back to the application
            // context. NEW_TASK is set so the start also works from a non-activity context.
            Context ctx = activity != null ? activity : core.getContext();
            ctx.startActivity(intent);
        } catch (Exception launchError) {
            synchronized (ScanActivity.lock) {
                // Clears the slot only if it still holds this call's future, so a newer scan's
                // future is never removed. Callers already waiting on this future receive the
                // launch error too.
                if (ScanActivity.pendingResult == future) {
                    ScanActivity.pendingResult = null;
                }
            }
            future.completeExceptionally(launchError);
            throw launchError;
        }
        return await(future);
    }

    private static String await(CompletableFuture<String> future) {
        try {
            // Blocks until the future completes; an ExecutionException is unwrapped so the caller
            // sees the original cause.
            return future.get();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            throw sneakyThrow(cause != null ? cause : e);
        } catch (InterruptedException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable propagates unchanged whether checked or not.
        // The RuntimeException return type only lets callers write throw in front of the call.
        throw (T) thrown;
    }
}
