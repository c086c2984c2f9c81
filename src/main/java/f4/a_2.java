/*
 * The release build's name for Kotlin's Charsets.
 */
package f4;

import java.nio.charset.Charset;

import kotlin.text.Charsets;

public final class a_2 {
    public static final Charset a = Charsets.UTF_8;
}
