/*
 * The release build's name for Kotlin's Pair: a first (a) and a second (b) value.
 */
package p3;

public final class c_2 {
    public final Object a;
    public final Object b;

    public c_2(Object a, Object b) {
        this.a = a;
        this.b = b;
    }
}
