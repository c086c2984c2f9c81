/*
 * Runs one of three jobs chosen by mode. Mode 0 makes sure the bundled resources sit in a
 * mygo-resources folder under the files directory. It extracts them only when the stamp in that
 * folder's .version file differs from the current package stamp, and then posts the folder path to
 * the main thread. Mode 1 starts a single-thread executor and runs mode 2 on it, and any other
 * mode hands the context to ProfileInstaller.writeProfile. Every failure, checked ones included, leaves run as the
 * original throwable.
 */
package app.bridge;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.pm.PackageInfoCompat;
import androidx.profileinstaller.ProfileInstaller;

import settings.AppSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.sequences.Sequence;
import kotlin.text.Charsets;

public final class ResourceInstaller implements Runnable {
    public final Context context;
    public final int mode;

    public ResourceInstaller(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            switch (mode) {
                case 0:
                    Context context = this.context;
                    Objects.requireNonNull(context);
                    File targetDir = new File(context.getFilesDir(), "mygo-resources");
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    File versionFile = new File(targetDir, ".version");

                    // Resources are extracted again whenever the version code or the install time changes.
                    long versionCode = Build.VERSION.SDK_INT >= 28 ? PackageInfoCompat.getLongVersionCode(packageInfo) : packageInfo.versionCode;
                    // The stamp joins the version code and lastUpdateTime with a dash; version
                    // code 12 and update time 5000 give "12-5000".
                    String fullVersion = versionCode + "-" + packageInfo.lastUpdateTime;

                    boolean needsInstall = true;
                    if (versionFile.exists()) {
                        Charset charset = Charsets.UTF_8;
                        InputStreamReader reader = new InputStreamReader(new FileInputStream(versionFile), charset);
                        String existingVersion;
                        try {
                            StringWriter writer = new StringWriter();
                            char[] buffer = new char[8192];
                            int read = reader.read(buffer);
                            while (read >= 0) {
                                writer.write(buffer, 0, read);
                                read = reader.read(buffer);
                            }
                            existingVersion = writer.toString();
                        } catch (Throwable t) {
                            CloseableKt.closeFinally(reader, t);
                            throw t;
                        }
                        reader.close();
                        if (existingVersion.equals(fullVersion)) {
                            needsInstall = false;
                        }
                    }

                    // A missing .version file leaves needsInstall true, so the first run always
                    // extracts.
                    if (needsInstall) {
                        boolean deleteSuccess = true;
                        Sequence fileTree = FilesKt.walkBottomUp(targetDir);
                        Iterator iterator = fileTree.iterator();
                        // Each entry the iterator yields is deleted before the copy, and a failed
                        // delete does not stop the install.
                        while (iterator.hasNext()) {
                            File file = (File) iterator.next();
                            if (!file.delete() && file.exists()) {
                                deleteSuccess = false;
                            }
                        }

                        targetDir.mkdirs();
                        AppSettings.copyResources(context, "resources", targetDir);
                        // FilesKt.writeText receives the stamp only after copyResources returns, so an
                        // exception from the copy skips this step.
                        FilesKt.writeText(versionFile, fullVersion, Charsets.UTF_8);
                    }

                    String path = targetDir.getAbsolutePath();
                    new Handler(Looper.getMainLooper()).post(new androidx.activity.DeferredPairAction(path, context, 5));
                    break;
                case 1:
                    // Core size 0, maximum 1 and keep-alive 0 give a single worker thread that
                    // ends as soon as the queue is empty.
                    ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
                    executor.execute(new ResourceInstaller(this.context, 2));
                    break;
                default:
                    ProfileInstaller.writeProfile(this.context);
                    break;
            }
        } catch (Throwable t) {
            // sneakyThrow lets checked exceptions such as PackageManager.NameNotFoundException
            // leave run, which cannot declare them, without wrapping.
            throw sneakyThrow(t);
        }
    }

    /**
     * The cast to T is unchecked and erased, so the original throwable is thrown as is; the
     * RuntimeException return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
