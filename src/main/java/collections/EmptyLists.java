/*
 * The release build's name for Kotlin's empty list.
 */
package collections;

public final class EmptyLists {
    public static final kotlin.collections.EmptyList EMPTY = kotlin.collections.EmptyList.INSTANCE;
}
