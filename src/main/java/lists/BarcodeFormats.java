/*
 * The release build's listOf for one element.
 */
package lists;

import java.util.Collections;
import java.util.List;

public final class BarcodeFormats {
    public static List listOf(Object element) {
        return Collections.singletonList(element);
    }
}
