/*
 * The release build's name for Kotlin's Charsets.UTF_8.
 */
package strings;

import java.nio.charset.Charset;

import kotlin.text.Charsets;

public final class Encodings {
    public static final Charset charset = Charsets.UTF_8;
}
