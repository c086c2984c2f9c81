/*
 * ByteReader throws this with the text native: a short message whenever a read would go past the
 * end of the data.
 */
package app.bridge;

/**
 * Thrown when a message is shorter than its fields require.
 */
public final class MalformedMessageException extends Exception {
    public MalformedMessageException(final String message) {
        super(message);
    }
}
