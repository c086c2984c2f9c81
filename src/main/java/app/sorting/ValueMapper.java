/*
 * Orders a sheet's indexed detents by their value, smallest first.
 */
package app.sorting;

import java.util.Comparator;

import kotlin.collections.IndexedValue;

public final class ValueMapper implements Comparator {
    public final int kind;

    public ValueMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object first, Object second) {
        return Double.compare(((Number) ((IndexedValue) first).getValue()).doubleValue(), ((Number) ((IndexedValue) second).getValue()).doubleValue());
    }
}
