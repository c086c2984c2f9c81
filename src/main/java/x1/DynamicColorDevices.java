/*
 * Material's dynamic colours: themeOverlayAttrs holds the theme attribute of the overlay,
 * byManufacturer and byBrand look a device up by manufacturer and by brand. Material keeps its
 * device list to itself, so each lookup answers with its public check,
 * DynamicColors.isDynamicColorAvailable.
 */
package x1;

import com.google.android.material.color.DynamicColors;
import com.oboo.bowel.R;

import java.util.HashMap;
import java.util.Map;

public final class DynamicColorDevices {
    public static final int[] themeOverlayAttrs = {R.attr.dynamicColorThemeOverlay};
    public static final Map byManufacturer = new DeviceMap();
    public static final Map byBrand = new DeviceMap();

    static final class DeviceMap extends HashMap {
        @Override
        public Object get(Object key) {
            return (DeviceCheck) DynamicColors::isDynamicColorAvailable;
        }
    }
}
