/*
 * The release build's name for Kotlin's Function0, whose call the app's classes write as a().
 */
package z3;

import kotlin.jvm.functions.Function0;

public interface a_2 extends Function0 {
    Object a();

    @Override
    default Object invoke() { return a(); }
}
