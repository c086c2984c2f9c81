/*
 * A device check of Material's dynamic colours: true when the device supports them.
 */
package x1;

public interface DeviceCheck {
    boolean isSupported();
}
