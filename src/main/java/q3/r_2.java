/*
 * The release build's name for Kotlin's IndexedValue: an item (b) with its index (a). e4.j_2 makes
 * them from kotlin.collections.IndexedValue.
 */
package q3;

public final class r_2 {
    public final int a;
    public final Object b;

    public r_2(int a, Object b) {
        this.a = a;
        this.b = b;
    }
}
