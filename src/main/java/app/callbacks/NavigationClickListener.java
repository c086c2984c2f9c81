/*
 * A toolbar's back arrow: a tap runs the page's action.
 */
package app.callbacks;

import android.view.View;

import kotlin.jvm.functions.Function0;

public final class NavigationClickListener implements View.OnClickListener {
    public final int kind;
    public final Function0 action;

    public NavigationClickListener(int kind, Function0 action) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        action.invoke();
    }
}
