/*
 * One downloadable font asked of a font provider; id names it in cache keys.
 */
package font;

import androidx.core.provider.FontRequest;

public final class FontSpec {
    public final FontRequest request;
    public final String id;

    public FontSpec(FontRequest request) {
        this.request = request;
        this.id = request.getIdentifier();
    }
}
