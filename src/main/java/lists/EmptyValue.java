/*
 * The release build's name for Kotlin's empty list.
 */
package lists;

public final class EmptyValue {
    public static final kotlin.collections.EmptyList INSTANCE = kotlin.collections.EmptyList.INSTANCE;
}
