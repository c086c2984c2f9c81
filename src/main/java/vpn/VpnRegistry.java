/*
 * The VPN module's error codes. It defines none: its errors reach the native side by kind and
 * message alone, so createThrowable finds nothing to map back.
 */
package vpn;

public final class VpnRegistry {
    public static final u3.a_2 errorFactories = new u3.a_2(new Object[0]);
}
