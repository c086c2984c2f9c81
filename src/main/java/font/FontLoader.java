/*
 * Loads a typeface for a list of font specs synchronously, with an in-memory cache in front.
 * getFontSync first looks up the caller's key in typefaceCache. On a miss it fetches font file
 * info through FontFamilyFetcher and folds the statuses into one code with toFetchedCode. Only
 * when that code is 0 does it build a Typeface through TypefaceHelper.impl, caching it on success.
 * Failures come back as a FontResult holding a nonzero code instead of a typeface, and a shared
 * executor is built once in the static initializer.
 */
package font;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Trace;
import android.util.LruCache;

import androidx.collection.SimpleArrayMap;

import c0.TypefaceHelper;

import e.FetchResult;

import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class FontLoader {
    public static final ThreadPoolExecutor executor;
    public static final Object lock = new Object();
    public static final SimpleArrayMap pendingCache = new SimpleArrayMap(0);
    public static final LruCache<String, Typeface> typefaceCache = new LruCache<>(16);

    /**
     * Joins each spec's id with the int, separated by semicolons, so the same list with a
     * different int yields a different key; ids "a" and "b" with 400 give "a-400;b-400", and an
     * empty list gives "".
     */
    public static String buildKey(List<FontSpec> list, int i) {
        StringBuilder sb = new StringBuilder();
        for (int index = 0; index < list.size(); index++) {
            sb.append(list.get(index).id);
            sb.append("-");
            sb.append(i);
            if (index < list.size() - 1) {
                sb.append(";");
            }
        }
        return sb.toString();
    }

    public static FontResult getFontSync(String str, Context context, List<FontSpec> list, int i) {
        Typeface typefaceCreateFromFontInfo;
        Typeface typeface;
        LruCache<String, Typeface> cache = typefaceCache;
        // Each beginSection here is closed by Trace.endSection in a finally block, so trace
        // sections stay balanced on every early return and on exceptions.
        Trace.beginSection("getFontSync");
        try {
            Typeface cachedTypeface = (Typeface) cache.get(str);
            if (cachedTypeface != null) {
                return new FontResult(cachedTypeface);
            }
            try {
                FetchResult fontFamilyValue = FontFamilyFetcher.fetch(context, list);
                int status = fontFamilyValue.status;
                List<FontFileInfo[]> fonts = (List<FontFileInfo[]>) fontFamilyValue.fonts;
                int fetchedCode = toFetchedCode(fonts, status);
                if (fetchedCode != 0) {
                    return new FontResult(fetchedCode);
                }
                // Several font arrays are merged into one typeface with fallback only on API 29 or
                // higher; below that, or with a single array, only the first array is used and any
                // others are ignored.
                if (fonts.size() > 1 && Build.VERSION.SDK_INT >= 29) {
                    Typeface typefaceCreateFromFontInfoWithFallback;
                    Trace.beginSection("TypefaceCompat.createFromFontInfoWithFallback");
                    try {
                        typefaceCreateFromFontInfoWithFallback = TypefaceHelper.impl.createFromFontInfoWithFallback(context, fonts, i);
                    } finally {
                        Trace.endSection();
                    }
                    if (typefaceCreateFromFontInfoWithFallback == null) {
                        return new FontResult(-3);
                    }
                    typeface = typefaceCreateFromFontInfoWithFallback;
                } else {
                    FontFileInfo[] fontFileInfoArr = fonts.get(0);
                    Trace.beginSection("TypefaceCompat.createFromFontInfo");
                    try {
                        typefaceCreateFromFontInfo = TypefaceHelper.impl.createFromFontInfo(context, fontFileInfoArr, i);
                    } finally {
                        Trace.endSection();
                    }
                    typeface = typefaceCreateFromFontInfo;
                }
                // A null typeface is reported as -3 and is never cached, so the next call with the
                // same key fetches again.
                if (typeface != null) {
                    cache.put(str, typeface);
                    return new FontResult(typeface);
                }
                return new FontResult(-3);
            } catch (PackageManager.NameNotFoundException e) {
                return new FontResult(-1);
            }
        } finally {
            Trace.endSection();
        }
    }

    // Folds the fetch status and the per-font result codes into one result code.
    private static int toFetchedCode(List<FontFileInfo[]> list, int status) {
        // A nonzero fetch status wins: 1 maps to -2, and any other nonzero value maps to -3.
        if (status != 0) {
            return status != 1 ? -3 : -2;
        }
        // Only the first font array is inspected; null or empty gives 1. Otherwise the first
        // nonzero per-file code is returned, with negatives collapsed to -3, so codes [0, 2, -5]
        // give 2 and [0, -5, 2] give -3.
        FontFileInfo[] fontFileInfoArr = list.get(0);
        if (fontFileInfoArr == null || fontFileInfoArr.length == 0) {
            return 1;
        }
        for (FontFileInfo fontFileInfo : fontFileInfoArr) {
            int resultCode = fontFileInfo.resultCode;
            if (resultCode != 0) {
                if (resultCode < 0) {
                    return -3;
                }
                return resultCode;
            }
        }
        return 0;
    }

    static {
        ContextRunnable contextRunnable = new ContextRunnable();
        // At most one worker thread and an unbounded queue, so tasks run one at a time in
        // submission order; with core size 0 and core timeout allowed, the thread ends after 10000
        // ms idle.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(0, 1, 10000L, TimeUnit.MILLISECONDS, new LinkedBlockingDeque(), contextRunnable);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        executor = threadPoolExecutor;
    }
}
