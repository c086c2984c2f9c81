/*
 * Thrown for a call to a function that a module's Kotlin does not have.
 */
package app.bridge;

public final class NoFunctionException extends RuntimeException {
    public NoFunctionException(String message) {
        super(message);
    }
}
