/*
 * Gives a check box an optional tint built from the theme. Turning the flag on builds a four-entry
 * ColorStateList from three resolved theme colors, caches it in a field and installs it as the
 * button tint; turning it off clears the tint. When the view attaches to a window with the flag
 * set and no tint present, the tint is installed again.
 */
package app.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import com.google.android.material.color.MaterialColors;
import com.oboo.bowel.R;

import androidx.appcompat.widget.AppCompatRadioButton;

public final class MaterialCheckBox extends AppCompatRadioButton {

    /**
     * Rows are matched in order, and a negative attribute means that state must be absent, so row
     * k pairs with entry k of the color array built below.
     */
    public static final int[][] STATES = {
        {android.R.attr.state_enabled, android.R.attr.state_checked},
        {android.R.attr.state_enabled, -android.R.attr.state_checked},
        {-android.R.attr.state_enabled, android.R.attr.state_checked},
        {-android.R.attr.state_enabled, -android.R.attr.state_checked},
    };

    public ColorStateList materialThemeTintList;
    public boolean useMaterialThemeColors;

    public MaterialCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // Computed at most once per instance; later calls reuse the cached list.
        if (materialThemeTintList != null) return materialThemeTintList;

        int colorControlActivated = MaterialColors.getColor(this, R.attr.colorControlActivated);
        int colorOnSurface = MaterialColors.getColor(this, R.attr.colorOnSurface);
        int colorSurface = MaterialColors.getColor(this, R.attr.colorSurface);

        int[] colorList = new int[4];
        colorList[0] = MaterialColors.layer(colorSurface, colorControlActivated, 1.0f);
        colorList[1] = MaterialColors.layer(colorSurface, colorOnSurface, 0.54f);
        colorList[2] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);
        colorList[3] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);
        materialThemeTintList = new ColorStateList(STATES, colorList);
        return materialThemeTintList;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (useMaterialThemeColors && getButtonTintList() == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        if (useMaterialThemeColors) {
            setButtonTintList(getMaterialThemeColorsTintList());
        } else {
            setButtonTintList(null);
        }
    }
}
