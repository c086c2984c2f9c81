/*
 * The release build's name for Kotlin's trim and split over characters; each hands on to
 * kotlin.text.StringsKt.
 */
package f4;

import java.util.List;

import kotlin.text.StringsKt;

public final class k_2 {
    public static CharSequence i0(String text) { return StringsKt.trim((CharSequence) text); }

    public static List g0(String text, char[] delimiters) { return StringsKt.split(text, delimiters, false, 0); }
}
