/*
 * The release build's name for Kotlin's bottom-up walk of a file tree; hands on to
 * kotlin.io.FilesKt.
 */
package e4;

import java.io.File;

import kotlin.io.FilesKt;
import kotlin.sequences.Sequence;

public final class d_2 {
    public final Sequence walk;

    public d_2(File root) {
        this.walk = FilesKt.walkBottomUp(root);
    }
}
