/*
 * A font load that FontTask runs off the caller's thread.
 */
package font;

import java.util.concurrent.Callable;

public interface FontLoadTask extends Callable {
}
