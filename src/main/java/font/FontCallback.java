/*
 * Receives a loaded font, or null, on the handler's thread.
 */
package font;

import androidx.core.util.Consumer;

public interface FontCallback extends Consumer {
}
