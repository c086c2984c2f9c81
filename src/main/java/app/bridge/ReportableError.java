/*
 * An error that carries a code the Go side knows it by; Native.writeError sends the code with it.
 */
package app.bridge;

public interface ReportableError {
    String getCode();
}
