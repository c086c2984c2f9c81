/*
 * Checked exception that carries a ScanTarget and uses that target's message as its own.
 */
package scan;

import app.bridge.ReportableError;

public final class ScanException extends Exception implements ReportableError {

    public final ScanTarget error;

    public ScanException(ScanTarget errorType) {
        super(errorType.message);
        this.error = errorType;
    }

    @Override
    public String getCode() {
        return error.id;
    }

}
