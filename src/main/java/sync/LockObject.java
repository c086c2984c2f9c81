/*
 * A plain monitor object; the number only tells the release build's lock objects apart.
 */
package sync;

public final class LockObject {
    public final int kind;

    public LockObject(int kind) {
        this.kind = kind;
    }
}
