/*
 * Builds typefaces from provider font files through androidx.core's TypefaceCompat. With several
 * families, the first one that builds is used.
 */
package c0;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.graphics.TypefaceCompat;
import androidx.core.provider.FontsContractCompat;

import java.util.List;

import font.FontFileInfo;

public final class TypefaceHelper {
    public static final TypefaceHelper impl = new TypefaceHelper();

    /**
     * Copies each file's provider FontInfo into an array, keeping the files' order, and lets
     * TypefaceCompat build one typeface from it in the given style.
     */
    public Typeface createFromFontInfo(Context context, FontFileInfo[] files, int style) {
        FontsContractCompat.FontInfo[] infos = new FontsContractCompat.FontInfo[files.length];
        for (int i = 0; i < files.length; i++) {
            infos[i] = files[i].info;
        }
        return TypefaceCompat.createFromFontInfo(context, null, infos, style);
    }

    /**
     * Tries the families in list order and returns the first one that gives a non-null typeface;
     * an empty list, or one where no family builds, gives null.
     */
    public Typeface createFromFontInfoWithFallback(Context context, List<FontFileInfo[]> families, int style) {
        for (FontFileInfo[] files : families) {
            Typeface typeface = createFromFontInfo(context, files, style);
            if (typeface != null) return typeface;
        }
        return null;
    }
}
