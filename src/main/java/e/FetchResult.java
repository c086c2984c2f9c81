/*
 * A font provider's answer: its status (0 when found) and the file list of each font family.
 */
package e;

import java.util.List;

public final class FetchResult {
    public final int status;
    public final List fonts;

    public FetchResult(int status, List fonts) {
        this.status = status;
        this.fonts = fonts;
    }
}
