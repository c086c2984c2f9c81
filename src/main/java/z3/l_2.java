/*
 * The release build's name for Kotlin's Function1, whose call the app's classes write as b(x).
 */
package z3;

import kotlin.jvm.functions.Function1;

public interface l_2 extends Function1 {
    Object b(Object value);

    @Override
    default Object invoke(Object value) { return b(value); }
}
