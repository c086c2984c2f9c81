/*
 * Orders monospace font candidates: the regular weight (400) first, then by distance from it.
 */
package app.support;

import android.graphics.fonts.Font;

import java.util.Comparator;

public final class SelectorComparator implements Comparator<Object> {
    public SelectorComparator(int kind) {
    }

    @Override
    public int compare(Object a, Object b) {
        return Integer.compare(distance((Font) a), distance((Font) b));
    }

    private static int distance(Font font) {
        return Math.abs(font.getStyle().getWeight() - 400);
    }
}
