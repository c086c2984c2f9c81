/*
 * One font file a provider answered, with its result code (0 when usable).
 */
package font;

import androidx.core.provider.FontsContractCompat;

public final class FontFileInfo {
    public final FontsContractCompat.FontInfo info;
    public final int resultCode;

    public FontFileInfo(FontsContractCompat.FontInfo info) {
        this.info = info;
        this.resultCode = info.getResultCode();
    }
}
