/*
 * The VPN module's error codes. It defines none: its errors reach the native side by kind and
 * message alone, so createThrowable finds nothing to map back.
 */
package vpn;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public final class VpnRegistry {
    public static final EnumEntries errorFactories = EnumEntriesKt.enumEntries(new Enum[0]);
}
