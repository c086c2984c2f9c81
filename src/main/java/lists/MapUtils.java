/*
 * The release build's name for Kotlin's mapOf over key and value pairs (runtime.KeyValue), in
 * their order.
 */
package lists;

import java.util.LinkedHashMap;
import java.util.Map;

import runtime.KeyValue;

public final class MapUtils {
    public static Map mapOf(KeyValue[] pairs) {
        LinkedHashMap map = new LinkedHashMap();
        for (KeyValue pair : pairs) {
            map.put(pair.key, pair.value);
        }
        return map;
    }
}
