/*
 * A root-level tab bar: the selected tab's page stack fills the content, and a bottom navigation
 * bar shows one item per stack (its menu item id is the stack's index).
 */
package app.bridge;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

public final class TabBar extends LinearLayout {
    private final ArrayList<PageHost> stacks = new ArrayList<>();
    private final FrameLayout content;
    private final BottomNavigationView bar;
    private int selected;

    public TabBar(Context context) {
        super(context);
        setOrientation(VERTICAL);
        content = new FrameLayout(context);
        bar = new BottomNavigationView(context);
        addView(content, new LinearLayout.LayoutParams(-1, 0, 1f));
        addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bar.setOnItemSelectedListener(item -> {
            // selectTab sets the bar's item too, which calls back here for the same index.
            if (item.getItemId() != selected) selectTab(item.getItemId());
            return true;
        });
    }

    public List<PageHost> getStacks() {
        return stacks;
    }

    public int getSelected() {
        return selected;
    }

    public FrameLayout getContent() {
        return content;
    }

    public BottomNavigationView getBar() {
        return bar;
    }

    /** Shows the stack at [index], hides the others and brings the bar and back state in line. */
    public void selectTab(int index) {
        selected = index;
        for (int i = 0; i < stacks.size(); i++) {
            stacks.get(i).setVisibility(i == index ? VISIBLE : INVISIBLE);
        }
        if (bar.getSelectedItemId() != index) {
            bar.setSelectedItemId(index);
        }
        PageNavigator.updateBarVisibility(this);
        if (index < stacks.size() && !stacks.get(index).getPages().isEmpty()) {
            PageNavigator.applyBarColor(stacks.get(index).getPages().get(stacks.get(index).getPages().size() - 1).owner);
        }
        AppBridge.updateBackState();
    }
}
