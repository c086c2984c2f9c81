/*
 * Resolves CSS-like font settings to a configured Paint for drawing text. getPaint walks a
 * comma-separated family list and tries each name against the faces registered in families, then
 * against generic names, then against system fonts. The first hit is adjusted to the requested
 * weight and style, then cached in typefaces under family, weight and italic. Every call then sets
 * the typeface, size, font features and color on one shared static Paint and returns it.
 */
package app.bridge;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;

import app.vpn.CallableTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Objects;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class FontCache {
    /**
     * Maps a family name to the list of typefaces registered for it; getPaint chooses among them
     * by weight and style.
     */
    public static final HashMap families = new HashMap();
    public static Bitmap cachedBitmap = null;
    public static final Rect bounds = new Rect();
    /**
     * Cache of resolved typefaces keyed by the raw family string, weight and italic flag. It is
     * cleared as a whole once it passes 256 entries.
     */
    public static final HashMap typefaces = new HashMap();

    public static final Lazy fallbackFamily;
    public static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);

    static {
        final CallableTask task = new CallableTask(3);
        fallbackFamily = LazyKt.lazy(task);
    }

    /**
     * Uses its own Paint, so the shared one is left untouched. At size 100, i and W measure within
     * half a unit of each other only in a fixed-width face, and a zero width for i counts as not
     * fixed.
     */
    public static final boolean isFixedWidth(final Typeface typeface) {
        final Paint paint = new Paint();

        paint.setTypeface(typeface);
        paint.setTextSize(100);

        final float narrow = paint.measureText("i");
        final float wide = paint.measureText("W");

        return narrow > 0 && Math.abs(wide - narrow) < 0.5f;
    }

    public static final FontCache shared = new FontCache();

    public static final Paint getPaint(final String family, final double size, final long weight, final boolean italic, final boolean disableKerning, final boolean enableLigatures) {
        // The key uses the unparsed family string, so "Arial" and " Arial" are cached separately.
        final String key = family + "|" + weight + "|" + italic;
        final Typeface cached;
        Typeface base = (Typeface) typefaces.get(key);

        if (base == null) {
            // Families are tried from left to right, and the loop stops at the first name that
            // resolves.
            for (final String face : StringsKt.split(family, new char[]{','}, false, 0)) {
                final String name = StringsKt.trim((CharSequence) face).toString();
                final char[] quotes = {'\"', '\''};

                // Strip surrounding quotes from the family name.
                int head = 0;
                int tail = name.length() - 1;
                boolean locating = false;

                // head skips leading quotes; then locating switches the scan to the end, where
                // tail skips trailing quotes. 'Roboto Mono' becomes Roboto Mono. A name made only
                // of quotes ends with head past tail and yields the empty name, which maps to
                // sans-serif below.
                while (head <= tail) {
                    final char c = name.charAt(locating ? tail : head);

                    boolean isQuote = false;

                    for (int q = 0; q < 2; q++) {
                        if (c == quotes[q]) {
                            isQuote = true;
                            break;
                        }
                    }

                    if (!locating) {
                        if (!isQuote) {
                            locating = true;
                        } else {
                            ++head;
                        }
                    } else if (!isQuote) {
                        break;
                    } else {
                        --tail;
                    }
                }

                final String known = name.subSequence(head, tail + 1).toString();
                final ArrayList cachedFaces = (ArrayList) families.get(known);

                lookup:
                {
                    if (cachedFaces != null) {
                        // Pick the registered face closest in weight, preferring a matching style.
                        final Iterator iterator = cachedFaces.iterator();

                        // A family that is registered but has an empty list throws
                        // NoSuchElementException here.
                        if (!iterator.hasNext()) {
                            throw new NoSuchElementException();
                        }

                        Object best = iterator.next();

                        if (iterator.hasNext()) {
                            final Typeface first = (Typeface) best;
                            final int target = (int) weight;
                            // Distance is the weight difference plus 10000 when the italic flag
                            // differs, so any face with the right style beats any face with the
                            // wrong one. Before API 28 a face counts as weight 700 if it is bold
                            // and 400 otherwise. For a request of 600 italic against 400 normal,
                            // 700 normal and 400 italic, the distances are 10200, 10100 and 200,
                            // so 400 italic wins.
                            int bestDistance = Math.abs((Build.VERSION.SDK_INT >= 28 ? first.getWeight()
                                    : first.isBold() ? 700 : 400) - target) + (first.isItalic() == italic ? 0 : 10000);

                            do {
                                final Object next = iterator.next();
                                final Typeface candidate = (Typeface) next;
                                final int distance = Math.abs((Build.VERSION.SDK_INT >= 28 ? candidate.getWeight()
                                        : candidate.isBold() ? 700 : 400) - target) + (candidate.isItalic() == italic ? 0 : 10000);

                                // Only a strictly smaller distance replaces the current best, so
                                // on a tie the earlier face is kept.
                                if (bestDistance > distance) {
                                    bestDistance = distance;
                                    best = next;
                                }
                            } while (iterator.hasNext());
                        }

                        base = (Typeface) best;

                        if (base != null) {
                            break lookup;
                        }
                    }

                    // Names are compared in lower case, so MONOSPACE and monospace are treated
                    // alike.
                    final String lower = known.toLowerCase(Locale.ROOT);

                    switch (lower) {
                        case "ui-monospace": // fallthrough
                        case "monospace":
                            final Object value = fallbackFamily.getValue();
                            base = (Typeface) value;

                            break;
                        case "sans-serif": // fallthrough
                        case "-apple-system": // fallthrough
                        case "system-ui": // fallthrough
                        case "ui-sans-serif": // fallthrough
                        case "":
                            base = Typeface.SANS_SERIF;

                            break;
                        case "serif": // fallthrough
                        case "ui-serif":
                            base = Typeface.SERIF;

                            break;
                        default:
                            // Style 0 is normal. A result equal to Typeface.DEFAULT counts as no
                            // match, so the next family in the list is tried.
                            base = Typeface.create(known, 0);
                            if (Objects.equals(base, Typeface.DEFAULT)) {
                                base = null;
                            }
                    }
                }

                if (base != null) {
                    break;
                }
            }

            // The chosen face, or sans-serif when nothing matched, is derived for the requested
            // weight and style. From API 28 the weight is clamped to 1..1000 and passed exactly.
            // Earlier versions only have bold (style bit 1, for weight 600 or more) and italic
            // (style bit 2).
            if (Build.VERSION.SDK_INT >= 28) {
                final Typeface tailTypeface = base != null ? base : Typeface.SANS_SERIF;
                final int clamped = RangesKt.coerceIn((int) weight, 1, 1000);

                cached = Typeface.create(tailTypeface, clamped, italic);
            } else {
                final Typeface tailTypeface = base != null ? base : Typeface.SANS_SERIF;
                int style = weight >= 600L ? 1 : 0;

                if (italic) {
                    style |= 2;
                }

                cached = Typeface.create(tailTypeface, style);
            }

            // Clearing the whole cache, rather than evicting single entries, keeps it bounded; the
            // new entry is added after the clear.
            if (typefaces.size() > 256) {
                typefaces.clear();
            }

            typefaces.put(key, cached);
        } else {
            cached = base;
        }

        // The static paint is reconfigured on every call, so a Paint returned by an earlier call
        // changes as well.
        paint.setTypeface(cached);
        paint.setTextSize((float) size);

        // Feature settings use CSS syntax. liga and clig are turned off unless ligatures are
        // enabled, and kern is turned off when kerning is disabled. Ligatures enabled with kerning
        // kept gives the empty string.
        final String features = enableLigatures ?
                (disableKerning ?
                        "'kern' 0" :
                        "") :
                (disableKerning ?
                        "'liga' 0, 'clig' 0, 'kern' 0" :
                        "'liga' 0, 'clig' 0");
        final Paint out = paint;
        final String current = out.getFontFeatureSettings();

        // A null setting is compared as the empty string, and the setter runs only when the text
        // differs.
        if (!(current != null ? current : "").equals(features)) {
            out.setFontFeatureSettings(features);
        }

        // -1 is opaque white as an ARGB int.
        out.setColor(-1);

        return out;
    }

    public static Paint getPaintWithDefaults(
            final String family,
            final double size,
            final long weight,
            final boolean italic,
            final boolean disableKerning,
            final boolean enableLigatures,
            final int defaultMask
    ) {
        // Bit 0x10 of defaultMask forces disableKerning to false, and bit 0x20 forces
        // enableLigatures to false. With mask 0x30 both are false, which gives the features 'liga'
        // 0, 'clig' 0.
        return getPaint(family, size, weight, italic, (defaultMask & 0x10) != 0 ? false : disableKerning, (defaultMask & 0x20) != 0 ? false : enableLigatures);
    }

    public static Paint getPaintWithDefaults(String family, double size, long weight, boolean italic, boolean disableKerning) {
        return getPaint(family, size, weight, italic, disableKerning, false);
    }

    public static Paint getPaintWithDefaults(String family, double size, long weight, boolean italic) {
        return getPaint(family, size, weight, italic, false, false);
    }
}
