/*
 * The release build's name for appcompat's tintable radio button.
 */
package compat;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

public class CompatCheckBox extends AppCompatRadioButton {
    public CompatCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
