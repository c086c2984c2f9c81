/*
 * The release build's name for kotlin.Unit.
 */
package p3;

import kotlin.Unit;

public final class g {
    public static final Unit c = Unit.INSTANCE;
}
