/*
 * The release build's name for appcompat's AppCompatDialog, which the sheet dialog extends.
 */
package e;

import android.content.Context;

import androidx.appcompat.app.AppCompatDialog;

public class BaseDialog extends AppCompatDialog {
    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }
}
