/*
 * Checked exception for a closed native object; the two-argument constructor drops its code.
 */
package app.bridge;

public final class NativeClosedException extends Exception {
    public NativeClosedException() {
        this("native: object closed");
    }

    public NativeClosedException(String message) {
        super(message);
    }

    public NativeClosedException(String message, int code) {
        super(message);
    }
}
