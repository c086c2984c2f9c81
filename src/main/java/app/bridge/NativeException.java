/*
 * Checked exception whose no-argument form uses kind Unsupported and an empty message. The kind is
 * kept separate from the message text.
 */
package app.bridge;

/**
 * An exception carrying an error kind, "Unsupported" by default.
 */
public final class NativeException extends Exception {
    public final String kind;

    public NativeException() {
        this("Unsupported", "");
    }

    public NativeException(final String kind, final String message) {
        super(message);

        this.kind = kind;
    }
}
