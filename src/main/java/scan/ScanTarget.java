/*
 * The scanner's error codes, each with the id the native side matches and a message.
 */
package scan;

import entries.ObjectCollection;

public enum ScanTarget {
    FROM_PICTURE("FROM_PICTURE", "scan from a picture asked"),
    NO_CAMERA("NO_CAMERA", "camera not allowed");

    public static final ObjectCollection errorTypes = new ObjectCollection(values());

    public final String id;
    public final String message;

    ScanTarget(String id, String message) {
        this.id = id;
        this.message = message;
    }
}
