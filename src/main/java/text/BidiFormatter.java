/*
 * Estimates the text direction at the start and at the end of a string, and wraps strings with
 * directional marks and embedding characters for a left-to-right or right-to-left context.
 * getEntryDirection and getExitDirection both scan character directionality with BidiScanner while
 * tracking embedding depth. They return -1 for left-to-right, 1 for right-to-left and 0 when no
 * strong character decides. unicodeWrap combines those results with the context flag to choose
 * what goes before and after the text.
 */
package text;

import android.text.SpannableStringBuilder;

import heuristic.DirectionHeuristic;

public final class BidiFormatter {

    public static final String LRM_STRING = Character.toString((char) 8206);
    public static final String RLM_STRING = Character.toString((char) 8207);
    public static final BidiFormatter DEFAULT_LTR_INSTANCE;
    public static final BidiFormatter DEFAULT_RTL_INSTANCE;
    /**
     * Direction of the surrounding context; true selects the right-to-left marks in unicodeWrap.
     */
    public final boolean mIsRtlContext;

    static {
        DirectionHeuristic firstStrongLtr = TextDirectionHeuristics.FIRSTSTRONG_LTR;
        DEFAULT_LTR_INSTANCE = new BidiFormatter(false);
        DEFAULT_RTL_INSTANCE = new BidiFormatter(true);
    }

    public BidiFormatter(boolean isRtlContext) {
        DirectionHeuristic ltr = TextDirectionHeuristics.LTR;
        this.mIsRtlContext = isRtlContext;
    }

    /**
     * Walks forward, and the first strong character outside any embedding decides. For example,
     * "abc" returns -1 at 'a', while "123" has no strong character and returns 0.
     */
    public static int getEntryDirection(CharSequence charSequence) {
        BidiScanner bidiScanner = new BidiScanner(charSequence);
        bidiScanner.charIndex = 0;
        int firstNonEmptyEmbeddingLevel = 0;
        int embeddingLevelDir = 0;
        int embeddingLevel = 0;
        while (true) {
            int index = bidiScanner.charIndex;
            if (index >= bidiScanner.length || firstNonEmptyEmbeddingLevel != 0) {
                break;
            }
            CharSequence text = bidiScanner.text;
            byte directionality;
            // A surrogate pair is read as one code point and advances charIndex by two. Other
            // characters below 1792 take their directionality from the cache table.
            if (Character.isHighSurrogate(bidiScanner.lastChar = text.charAt(index))) {
                int codePointAt = Character.codePointAt(text, bidiScanner.charIndex);
                bidiScanner.charIndex += Character.charCount(codePointAt);
                directionality = Character.getDirectionality(codePointAt);
            } else {
                bidiScanner.charIndex++;
                char c = bidiScanner.lastChar;
                if (c < 1792) {
                    directionality = BidiScanner.DIR_TYPE_CACHE[c];
                } else {
                    directionality = Character.getDirectionality(c);
                }
            }
            // Values follow Character.getDirectionality: 0 is left-to-right, 1 and 2 are
            // right-to-left, and 9 is boundary neutral and skipped. 14 and 15 open left-to-right
            // embeddings or overrides, 16 and 17 open right-to-left ones, and 18 pops one level.
            if (directionality != 0) {
                if (directionality != 1 && directionality != 2) {
                    if (directionality == 9) {
                        continue;
                    }
                    switch (directionality) {
                        case 14:
                        case 15:
                            embeddingLevel++;
                            embeddingLevelDir = -1;
                            continue;
                        case 16:
                        case 17:
                            embeddingLevel++;
                            embeddingLevelDir = 1;
                            continue;
                        case 18:
                            embeddingLevel--;
                            embeddingLevelDir = 0;
                            continue;
                        default:
                            break;
                    }
                } else if (embeddingLevel == 0) {
                    return 1;
                }
            } else if (embeddingLevel == 0) {
                return -1;
            }
            // Reached for a neutral character, or for a strong one inside an embedding. A non-zero
            // level here ends the forward scan, while level 0 keeps scanning.
            firstNonEmptyEmbeddingLevel = embeddingLevel;
        }
        if (firstNonEmptyEmbeddingLevel != 0) {
            // If the last opener seen is still open, its direction is the answer. Example: a
            // right-to-left opener (16) followed by 'x' gives level 1 and direction 1; 'x' stops
            // the scan, so the result is 1.
            if (embeddingLevelDir != 0) {
                return embeddingLevelDir;
            }
            // Otherwise the scan walks back from where it stopped to the opener of the embedding
            // holding the first non-empty character. Pops met on the way raise the level, so
            // nested embeddings that were already closed are skipped.
            while (bidiScanner.charIndex > 0) {
                switch (bidiScanner.dirTypeBackward()) {
                    case 14:
                    case 15:
                        if (firstNonEmptyEmbeddingLevel == embeddingLevel) {
                            return -1;
                        }
                        break;
                    case 16:
                    case 17:
                        if (firstNonEmptyEmbeddingLevel == embeddingLevel) {
                            return 1;
                        }
                        break;
                    case 18:
                        embeddingLevel++;
                        continue;
                    default:
                        continue;
                }
                embeddingLevel--;
            }
        }
        return 0;
    }

    /**
     * Mirrors getEntryDirection, scanning backward from the end: a pop raises the level, an opener
     * lowers it, and the last strong character at level 0 decides.
     */
    public static int getExitDirection(CharSequence charSequence) {
        BidiScanner bidiScanner = new BidiScanner(charSequence);
        bidiScanner.charIndex = bidiScanner.length;
        int embeddingLevel = 0;
        outer:
        while (true) {
            // Reset at every restart of the outer loop to the depth of the last non-neutral
            // character seen inside an embedding; an opener at that same depth supplies the
            // answer. Example: opener (16), 'x', pop. The pop gives level 1, 'x' restarts the loop
            // with last level 1, and the opener at level 1 returns 1.
            int lastNonEmptyEmbeddingLevel = embeddingLevel;
            while (bidiScanner.charIndex > 0) {
                byte directionality = bidiScanner.dirTypeBackward();
                if (directionality != 0) {
                    if (directionality != 1 && directionality != 2) {
                        if (directionality != 9) {
                            switch (directionality) {
                                case 14:
                                case 15:
                                    if (lastNonEmptyEmbeddingLevel == embeddingLevel) {
                                        return -1;
                                    }
                                    break;
                                case 16:
                                case 17:
                                    if (lastNonEmptyEmbeddingLevel == embeddingLevel) {
                                        return 1;
                                    }
                                    break;
                                case 18:
                                    embeddingLevel++;
                                    continue;
                                default:
                                    if (lastNonEmptyEmbeddingLevel == 0) {
                                        continue outer;
                                    }
                                    continue;
                            }
                            embeddingLevel--;
                        }
                        continue;
                    }
                    if (embeddingLevel != 0) {
                        if (lastNonEmptyEmbeddingLevel == 0) {
                            continue outer;
                        }
                        continue;
                    }
                    return 1;
                }
                if (embeddingLevel == 0) {
                    return -1;
                }
                if (lastNonEmptyEmbeddingLevel == 0) {
                    continue outer;
                }
            }
            // The beginning of the text was reached without a deciding character.
            return 0;
        }
    }

    public final SpannableStringBuilder unicodeWrap(CharSequence charSequence) {
        DirectionHeuristic heuristic = TextDirectionHeuristics.FIRSTSTRONG_LTR;
        // Null input yields null, not an empty builder.
        if (charSequence == null) {
            return null;
        }
        boolean isRtl = heuristic.isRtl(charSequence, charSequence.length());
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        boolean beforeRtl = (isRtl ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR).isRtl(charSequence, charSequence.length());
        String str = "";
        boolean isRtlContext = this.mIsRtlContext;
        // The leading mark depends on the context. In a left-to-right context, an LRM precedes
        // text that is right-to-left or starts right-to-left. In a right-to-left context, an RLM
        // precedes text that is not right-to-left or starts left-to-right. Otherwise nothing is
        // added.
        spannableStringBuilder.append(!isRtlContext && (beforeRtl || getEntryDirection(charSequence) == 1) ? LRM_STRING : isRtlContext && (!beforeRtl || getEntryDirection(charSequence) == -1) ? RLM_STRING : "");
        // Only text whose estimated direction differs from the context is enclosed, between an
        // opener chosen by isRtl and a closing character. Text that matches the context is
        // appended as is.
        if (isRtl != isRtlContext) {
            spannableStringBuilder.append(isRtl ? (char) 8235 : (char) 8234);
            spannableStringBuilder.append(charSequence);
            spannableStringBuilder.append((char) 8236);
        } else {
            spannableStringBuilder.append(charSequence);
        }
        // The trailing mark follows the same rule as the leading one but uses the exit direction,
        // so it reflects how the text ends rather than how it starts.
        boolean afterRtl = (isRtl ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR).isRtl(charSequence, charSequence.length());
        if (!isRtlContext && (afterRtl || getExitDirection(charSequence) == 1)) {
            str = LRM_STRING;
        } else if (isRtlContext && (!afterRtl || getExitDirection(charSequence) == -1)) {
            str = RLM_STRING;
        }
        spannableStringBuilder.append(str);
        return spannableStringBuilder;
    }

}
