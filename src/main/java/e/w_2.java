/*
 * The release build's name for the sheet dialog's appcompat base, as PageNavigator holds it.
 */
package e;

import android.content.Context;

import androidx.appcompat.app.AppCompatDialog;

public abstract class w_2 extends AppCompatDialog {
    public w_2(Context context, int theme) {
        super(context, theme);
    }
}
