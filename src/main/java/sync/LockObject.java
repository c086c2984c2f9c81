/*
 * A plain monitor object; the number only tells the lock objects apart.
 */
package sync;

public final class LockObject {
    public final int kind;

    public LockObject(int kind) {
        this.kind = kind;
    }
}
