/*
 * Holds the paint, direction heuristic, break strategy and hyphenation frequency used to lay out
 * text, and compares two such sets. Instances come either from separate values or from a
 * PrecomputedText.Params. equals and hashCode inspect the paint's measuring attributes instead of
 * comparing paint objects, so two distinct paints with the same size, scale, skew, spacing,
 * feature settings, flags, locales, elegant text height and typeface count as equal.
 */
package text;

import android.graphics.Paint;
import android.os.Build;
import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.Objects;

public final class TextLayoutParams {

    public final int breakStrategy;
    public final int hyphenationFrequency;
    /**
     * Held by reference, so mutating this paint after construction changes both equals and
     * hashCode of this object.
     */
    public final TextPaint textPaint;
    public final TextDirectionHeuristic textDirection;

    public TextLayoutParams(TextPaint textPaint, TextDirectionHeuristic textDir, int breakStrategy, int hyphenationFrequency) {
        if (Build.VERSION.SDK_INT >= 29) {
            // On API 29 and later, the same values are also passed through a builder chain. The
            // fields below are assigned the same way on every API level.
            new PrecomputedText.Params.Builder(textPaint).setBreakStrategy(breakStrategy).setHyphenationFrequency(hyphenationFrequency).setTextDirection(textDir).build();
        }
        this.textPaint = textPaint;
        this.textDirection = textDir;
        this.breakStrategy = breakStrategy;
        this.hyphenationFrequency = hyphenationFrequency;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof TextLayoutParams) {
            TextLayoutParams textLayoutParams = (TextLayoutParams) obj;
            // Compares the cheap integer fields first, then the paint attributes, then the
            // typeface and direction; any mismatch returns false.
            if (breakStrategy == textLayoutParams.breakStrategy && hyphenationFrequency == textLayoutParams.hyphenationFrequency) {
                TextPaint textPaint = this.textPaint;
                float textSize = textPaint.getTextSize();
                TextPaint textPaint2 = textLayoutParams.textPaint;
                if (textSize == textPaint2.getTextSize() && textPaint.getTextScaleX() == textPaint2.getTextScaleX() && textPaint.getTextSkewX() == textPaint2.getTextSkewX() && textPaint.getLetterSpacing() == textPaint2.getLetterSpacing() && TextUtils.equals(textPaint.getFontFeatureSettings(), textPaint2.getFontFeatureSettings()) && textPaint.getFlags() == textPaint2.getFlags() && textPaint.getTextLocales().equals(textPaint2.getTextLocales()) && textPaint.isElegantTextHeight() == textPaint2.isElegantTextHeight()) {
                    // Typefaces are compared with Objects.equals, so two null typefaces match.
                    // Direction heuristics are compared by reference.
                    return ((textPaint.getTypeface() != null || textPaint2.getTypeface() == null) && Objects.equals(textPaint.getTypeface(), textPaint2.getTypeface())) && this.textDirection == textLayoutParams.textDirection;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    public final int hashCode() {
        Integer num = this.breakStrategy;
        Integer num2 = this.hyphenationFrequency;
        TextPaint textPaint = this.textPaint;
        // Objects.hash boxes each value and folds them in this order, mixing the paint attributes
        // with the direction and the two integer settings.
        return Objects.hash(Float.valueOf(textPaint.getTextSize()), Float.valueOf(textPaint.getTextScaleX()), Float.valueOf(textPaint.getTextSkewX()), Float.valueOf(textPaint.getLetterSpacing()), Integer.valueOf(textPaint.getFlags()), textPaint.getTextLocales(), textPaint.getTypeface(), Boolean.valueOf(textPaint.isElegantTextHeight()), this.textDirection, num, num2);
    }

    public final String toString() {
        TextPaint textPaint = this.textPaint;
        StringBuilder s2 = new StringBuilder("textSize=").append(textPaint.getTextSize());
        s2.append(", textScaleX=").append(textPaint.getTextScaleX());
        s2.append(", textSkewX=").append(textPaint.getTextSkewX());
        s2.append(", letterSpacing=").append(textPaint.getLetterSpacing());
        s2.append(", elegantTextHeight=").append(textPaint.isElegantTextHeight());
        s2.append(", textLocale=").append(textPaint.getTextLocales());
        s2.append(", typeface=").append(textPaint.getTypeface());
        s2.append(", variationSettings=").append(textPaint.getFontVariationSettings());
        s2.append(", textDir=").append(this.textDirection);
        s2.append(", breakStrategy=").append(this.breakStrategy);
        s2.append(", hyphenationFrequency=").append(this.hyphenationFrequency);
        // Produces the field list wrapped in braces, such as "{textSize=14.0, ...,
        // hyphenationFrequency=0}".
        return "{" + s2.toString() + "}";
    }

    /**
     * Copies the four values straight out of the Params; unlike the other constructor, it does not
     * run the API 29 builder chain.
     */
    public TextLayoutParams(PrecomputedText.Params params) {
        this.textPaint = params.getTextPaint();
        this.textDirection = params.getTextDirection();
        this.breakStrategy = params.getBreakStrategy();
        this.hyphenationFrequency = params.getHyphenationFrequency();
    }
}
