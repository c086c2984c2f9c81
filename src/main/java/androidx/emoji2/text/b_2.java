/*
 * The release build's outlined API 29 calls of PrecomputedText.Params.Builder: j makes the
 * builder, r builds the parameters.
 */
package androidx.emoji2.text;

import android.text.PrecomputedText;
import android.text.TextPaint;

public final class b_2 {
    public static PrecomputedText.Params.Builder j(TextPaint paint) {
        return new PrecomputedText.Params.Builder(paint);
    }

    public static PrecomputedText.Params r(PrecomputedText.Params.Builder builder) {
        return builder.build();
    }
}
