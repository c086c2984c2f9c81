/*
 * The release build's name for Kotlin's Pair where it is written as a key and a value.
 */
package runtime;

public final class KeyValue {
    public final Object key;
    public final Object value;

    public KeyValue(Object key, Object value) {
        this.key = key;
        this.value = value;
    }
}
