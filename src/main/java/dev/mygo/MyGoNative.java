/*
 * Holds the native entry points. Its static initializer loads the library from
 * AppSettings.libraryPath when that is set, and otherwise loads the library named mygoapp, so the
 * path must be set before the class is first used.
 */
package dev.mygo;

import android.content.Context;
import android.view.Surface;

import settings.AppSettings;

public final class MyGoNative {
    public static final MyGoNative INSTANCE = new MyGoNative();

    static {
        String str = AppSettings.libraryPath;
        if (str != null) {
            System.load(str);
        } else {
            System.loadLibrary("mygoapp");
        }
    }

    private MyGoNative() {
    }

    public static final native void drain();

    public static final native byte[] event(byte[] bArr, boolean z);

    public static final native long nativeWindow(Surface surface);

    public static final native void releaseNativeWindow(long j);

    public static final native void start(Context context);
}
