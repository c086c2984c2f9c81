/*
 * The release build's name for appcompat's AppCompatDialog, which the sheet dialog extends.
 */
package e;

import android.content.Context;


public class BaseDialog extends w_2 {
    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }
}
