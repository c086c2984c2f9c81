/*
 * Asks the font providers for each spec's files.
 */
package font;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.provider.FontsContractCompat;

import java.util.ArrayList;
import java.util.List;

import e.FetchResult;

public final class FontFamilyFetcher {
    /**
     * Fetches the specs one at a time and in list order, blocking on
     * FontsContractCompat.fetchFonts for each. The null cancellation signal means a call cannot be
     * cancelled once it has started.
     */
    public static FetchResult fetch(Context context, List<FontSpec> specs) throws PackageManager.NameNotFoundException {
        List<FontFileInfo[]> families = new ArrayList<>();
        for (FontSpec spec : specs) {
            FontsContractCompat.FontFamilyResult result = FontsContractCompat.fetchFonts(context, null, spec.request);
            // The first nonzero status ends the whole fetch. The result then holds only the
            // families fetched before it, so a failure on the second spec returns that status with
            // one family.
            if (result.getStatusCode() != 0) {
                return new FetchResult(result.getStatusCode(), families);
            }
            FontsContractCompat.FontInfo[] infos = result.getFonts();
            // Each provider entry becomes one FontFileInfo that keeps its own result code, so a
            // family here can still hold files that are not usable.
            FontFileInfo[] files = new FontFileInfo[infos.length];
            for (int i = 0; i < infos.length; i++) {
                files[i] = new FontFileInfo(infos[i]);
            }
            families.add(files);
        }
        // Families come back in spec order. An empty specs list gives status 0 and an empty list.
        return new FetchResult(0, families);
    }
}
