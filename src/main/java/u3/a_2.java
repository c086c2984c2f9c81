/*
 * The release build's name for entries.ObjectCollection, as the VPN module reads it.
 */
package u3;

import entries.ObjectCollection;

public final class a_2 extends ObjectCollection {
    public a_2(Object[] entries) {
        super(entries);
    }
}
