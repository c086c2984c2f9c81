/*
 * The scanner's error codes, each with the id the native side matches and a message.
 */
package scan;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ScanTarget {
    FROM_PICTURE("FROM_PICTURE", "scan from a picture asked"),
    NO_CAMERA("NO_CAMERA", "camera not allowed");

    public static final EnumEntries errorTypes = EnumEntriesKt.enumEntries(values());

    public final String id;
    public final String message;

    ScanTarget(String id, String message) {
        this.id = id;
        this.message = message;
    }
}
