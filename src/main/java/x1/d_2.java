/*
 * The release build's names for Material's dynamic colours: a is the theme attribute of the
 * overlay, b and c look a device up by manufacturer and by brand. Material keeps its device list
 * to itself, so each lookup answers with its public check, DynamicColors.isDynamicColorAvailable.
 */
package x1;

import com.google.android.material.color.DynamicColors;
import com.oboo.bowel.R;

import java.util.HashMap;
import java.util.Map;

public final class d_2 {
    public static final int[] a = {R.attr.dynamicColorThemeOverlay};
    public static final Map b = new DeviceMap();
    public static final Map c = new DeviceMap();

    static final class DeviceMap extends HashMap {
        @Override
        public Object get(Object key) {
            return (c_2) DynamicColors::isDynamicColorAvailable;
        }
    }
}
