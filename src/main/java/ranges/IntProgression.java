/*
 * Holds an arithmetic sequence of ints. The constructor fixes first, last and step so that last is
 * a value actually reached by stepping from first. iterator() hands those three fields to
 * IntProgressionIterator, which stops exactly on last.
 */
package ranges;

import java.util.Iterator;

import kotlin.jvm.internal.markers.KMappedMarker;

public abstract class IntProgression implements Iterable, KMappedMarker {
    public final int first;
    public final int last;
    public final int step;

    public IntProgression(int start, int endInclusive, int step) {
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        if (step == Integer.MIN_VALUE) {
            throw new IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.");
        }
        this.first = start;
        // Pull the end back onto the last value reachable from start with this step.
        if (step > 0) {
            if (start < endInclusive) {
                // Java's % keeps the sign of the dividend, so each remainder is shifted by step
                // into 0..step-1 before they are compared. Example: start 1, end 10, step 4 gives
                // endRem 2, a start remainder of 1 and diff 1, so last becomes 9 (1, 5, 9).
                int endMod = endInclusive % step;
                int endRem = endMod < 0 ? endMod + step : endMod;
                int startMod = start % step;
                int diff = (endRem - (startMod < 0 ? startMod + step : startMod)) % step;
                endInclusive -= diff < 0 ? diff + step : diff;
            }
        } else {
            if (step >= 0) {
                throw new IllegalArgumentException("Step is zero.");
            }
            // This mirrors the ascending case for a descending range, working with the positive
            // negStep and raising the end instead of lowering it. Example: start 10, end 1, step
            // -4 gives startRem 2, an end remainder of 1 and diff 1, so last becomes 2 (10, 6, 2).
            if (start > endInclusive) {
                int negStep = -step;
                int startMod = start % negStep;
                int startRem = startMod < 0 ? startMod + negStep : startMod;
                int endMod = endInclusive % negStep;
                int diff = (startRem - (endMod < 0 ? endMod + negStep : endMod)) % negStep;
                endInclusive += diff < 0 ? diff + negStep : diff;
            }
        }
        this.last = endInclusive;
        this.step = step;
    }

    @Override // java.lang.Iterable
    public final Iterator iterator() {
        return new IntProgressionIterator(this.first, this.last, this.step);
    }
}
