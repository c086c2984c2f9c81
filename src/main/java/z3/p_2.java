/*
 * The release build's name for Kotlin's Function2, whose call the app's classes write as c(x, y).
 */
package z3;

import kotlin.jvm.functions.Function2;

public interface p_2 extends Function2 {
    Object c(Object first, Object second);

    @Override
    default Object invoke(Object first, Object second) { return c(first, second); }
}
