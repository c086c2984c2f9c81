/*
 * A toolbar's back arrow: a tap runs the page's action.
 */
package app.callbacks;

import android.view.View;

public final class NavigationClickListener implements View.OnClickListener {
    public final int kind;
    public final z3.a_2 action;

    public NavigationClickListener(int kind, z3.a_2 action) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        action.a();
    }
}
