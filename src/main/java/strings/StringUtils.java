/*
 * The release build's name for Kotlin's split over characters and trim; each hands on to
 * kotlin.text.StringsKt.
 */
package strings;

import java.util.List;

import kotlin.text.StringsKt;

public final class StringUtils {
    public static List split(String text, char[] delimiters) { return StringsKt.split(text, delimiters, false, 0); }

    public static CharSequence trim(String text) { return StringsKt.trim((CharSequence) text); }
}
