/*
 * The release build's name for Kotlin's File.writeText in UTF-8.
 */
package x3;

import java.io.File;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

public final class g {
    public static void N(File file, String text) { FilesKt.writeText(file, text, Charsets.UTF_8); }
}
