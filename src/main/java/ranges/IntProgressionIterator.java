package ranges;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.jvm.internal.markers.KMappedMarker;

/**
 * Walks a progression's values one at a time, tracking the next value and whether one remains. It
 * stops by equality with finalValue rather than by passing it, so last must be exactly reachable
 * from first by step.
 */
public final class IntProgressionIterator implements Iterator, KMappedMarker {
    public final int finalValue;
    public boolean nextExists;
    public int nextValue;
    public final int step;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.finalValue = last;
        boolean z = true;
        // The progression is empty when first already lies beyond last in the step's direction:
        // first > last for a positive step, first < last otherwise.
        if (step <= 0 ? first < last : first > last) {
            z = false;
        }
        this.nextExists = z;
        this.nextValue = !z ? last : first;
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        return this.nextExists;
    }

    @Override // java.util.Iterator
    public final Object next() {
        int value = this.nextValue;
        // On reaching finalValue the iterator marks itself exhausted instead of adding step, so it
        // never computes a value past last and cannot overflow near Integer.MAX_VALUE. Any further
        // call finds nextExists false and throws.
        if (value == this.finalValue) {
            if (!this.nextExists) {
                throw new NoSuchElementException();
            }
            this.nextExists = false;
        } else {
            this.nextValue = this.step + value;
        }
        return Integer.valueOf(value);
    }

    @Override // java.util.Iterator
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
