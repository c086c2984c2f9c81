/*
 * Manages the app's page stacks, bottom-sheet popups, toolbars and menus on behalf of a native
 * side, keeping shared static maps keyed by each host view's anchorId. Opening a page builds a
 * PageStack, registers it in stacks and attaches it to the root layout through showView, which
 * then reapplies toolbar padding and schedules a layout pass. Popping or dismissing pages trims a
 * stack from a given index, and closing a sheet drops every registry entry for its host stack. For
 * each id it forgets, it sends NativeBridge a MessageBuffer with opcode 22 and that id. showSheet
 * converts a popup's requested detents into BottomSheetBehavior states, and later calls rely on
 * the tag map and index array it stores on the popup.
 */
package app.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.util.Base64;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

import app.callbacks.CallbackAdapter;
import app.callbacks.NavigationClickListener;
import app.nearby.NativeBridge;
import app.observers.ViewChangeListener;
import app.sorting.ValueMapper;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.android.material.shape.AbsoluteCornerSize;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.EdgeTreatment;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.RoundedCornerTreatment;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.oboo.bowel.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IndexedValue;
import kotlin.jvm.functions.Function0;

/**
 * Holds only static state and helpers; every map and list is shared process-wide, and most members
 * also touch root layout views, so they are meant to run on the thread that owns those views.
 */
public abstract class PageNavigator {

    /**
     * Maps a page owner's anchorId to the PageStack holding that page; entries are removed per
     * page owner id whenever pages leave a stack.
     */
    public static final HashMap<Long, PageHost> stacks = new HashMap<>();

    public static final HashMap<Long, TabBar> tabBarsById = new HashMap<>();
    /**
     * SheetState objects whose sheets are open; closeSheet removes a popup from here.
     */
    public static final ArrayList<SheetState> openSheets = new ArrayList<>();
    /**
     * Maps the anchorId of a popup's page to its SheetState; dismissPage checks here before
     * looking in stacks.
     */
    public static final HashMap<Long, SheetState> sheetsByKey = new HashMap<>();

    /**
     * Keyed by PageStack; applyPadding checks membership to choose the padding source for a
     * stack's toolbars.
     */
    public static final HashMap<PageHost, SheetState> hiddenStacks = new HashMap<>();
    /**
     * Maps anchorId to TabInfo, read for the tab index in updateNavigation and for hidden-tab
     * flags in updateBarVisibility.
     */
    public static final HashMap<Long, TabInfo> pageStates = new HashMap<>();
    /**
     * Maps anchorId to the last DataBlock passed to setMenu, stored even when no stack or toolbar
     * exists for that id.
     */
    public static final HashMap<Long, DataBlock> menus = new HashMap<>();

    public static void scheduleLayout() {
        // View.post queues the task on the root layout's message queue, so it runs after the
        // current call chain, not immediately.
        AppBridge.getRootLayout().post(new UiTask(3));
    }

    public static void updateNavigation(AdjustingToolbar toolbar, HostView owner, int initialCount) {
        // A page with no TabInfo counts as tab index 0.
        TabInfo info = pageStates.get(owner.anchorId);
        int tabIndex = info != null ? info.tabIndex : 0;
        // Tab index wins over initialCount: index 2 uses action 1 whatever the count, index 0 with
        // initialCount 3 uses action 2, and index 0 with count 0 clears the navigation button.
        if (tabIndex > 1) {
            setToolbarNavigation(toolbar, new ActionTask(owner, 1));
        } else if (initialCount > 0) {
            setToolbarNavigation(toolbar, new ActionTask(owner, 2));
        } else {
            setToolbarNavigation(toolbar, null);
        }
    }

    public static void setToolbarNavigation(MaterialToolbar toolbar, Function0 action) {
        // A null action removes both the icon and the listener, so the toolbar shows no navigation
        // button at all.
        if (action == null) {
            toolbar.setNavigationIcon((Drawable) null);
            toolbar.setNavigationOnClickListener(null);
            return;
        }
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationContentDescription(R.string.abc_action_bar_up_description);
        // The listener wraps the action, so tapping the back arrow runs that action.
        toolbar.setNavigationOnClickListener(new NavigationClickListener(3, action));
    }

    public static void closeSheet(SheetState popup, boolean sendCancel) {
        // consumedDismiss makes the teardown run once: a second call for the same popup returns
        // before any map is touched or any message is sent.
        boolean consumed = popup.locked;
        long anchorId = popup.anchor.anchorId;
        PageHost host = popup.host;
        if (consumed) {
            return;
        }
        popup.locked = true;
        // The sheet reference is cleared here, so a caller that still needs the dialog must read
        // popup.sheet before calling, as dismissPage does.
        popup.sheet = null;
        PageNavigator.openSheets.remove(popup);
        PageNavigator.sheetsByKey.remove(anchorId);
        PageNavigator.hiddenStacks.remove(host);
        // Each page owner's id is copied out before the stacks entries are removed, because the
        // messages below are sent only after that cleanup.
        Iterable snapshot = CollectionsKt.toList(host.getPages());
        ArrayList tempList = new ArrayList(CollectionsKt.collectionSizeOrDefault(snapshot, 10));
        for (PanelHolder entry : (Iterable<PanelHolder>) snapshot) {
            tempList.add(entry.owner.anchorId);
        }
        Iterator itr = host.getPages().iterator();

        while (itr.hasNext()) {
            PageNavigator.stacks.remove(((PanelHolder) itr.next()).owner.anchorId);
        }

        Iterator itr2 = tempList.iterator();
        while (itr2.hasNext()) {
            long stackId = ((Number) itr2.next()).longValue();
            // One opcode 22 message per page of the host stack, in page order; a stack with three
            // pages produces three messages.
            MessageBuffer buf = new MessageBuffer();
            buf.writeOpcode(22);
            buf.writeLong(stackId);
            NativeBridge.send(Looper.myLooper(), buf.toBytes());
        }

        // The cancel message (opcode 63 with the popup's page id) goes out only when sendCancel is
        // true; dismissPage always passes false.
        if (sendCancel) {
            MessageBuffer buf2 = new MessageBuffer();
            buf2.writeOpcode(63);
            buf2.writeLong(anchorId);
            NativeBridge.send(Looper.myLooper(), buf2.toBytes());
        }

        // Runs after every registry change above, so the back state sees the sheet already gone.
        AppBridge.updateBackState();
    }

    public static void showView(ViewGroup v) {
        ViewParent parent = v.getParent();
        ViewGroup group = parent instanceof ViewGroup ? (ViewGroup) parent : null;
        // A view sitting in any other parent is detached first, because adding a view that still
        // has a parent throws; a view already in the root layout is kept and only raised.
        if (group != null && group != AppBridge.getRootLayout()) {
            group.removeView(v);
        }
        if (v.getParent() == null) {
            // -1 is MATCH_PARENT in both directions, so a newly attached stack or tab bar fills
            // the root layout.
            AppBridge.getRootLayout().addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            v.bringToFront();
        }
        // Padding is reapplied on every show, since the view just shown may own toolbars that have
        // not been padded yet.
        applyPadding();
        scheduleLayout();
    }

    public static void dismissPage(HostView view) {
        long id = view.anchorId;
        SheetState sheet = sheetsByKey.get(id);
        if (sheet != null) {
            // The dialog is read before closeSheet, because closeSheet nulls popup.sheet; without
            // that order the dialog would never be dismissed.
            sheet.expanded = true;
            AppCompatDialog dialog = sheet.sheet;
            closeSheet(sheet, false);
            if (dialog != null) {
                dialog.dismiss();
                return;
            }
            return;
        }
        // Not a sheet, so the view's own stack is searched for the page whose owner is this exact
        // view instance; index stays -1 when it is absent, which does nothing.
        PageHost tab = stacks.get(id);
        if (tab != null) {
            List pages = tab.getPages();
            int index = -1;
            int i = 0;
            for (Object e2 : pages) {
                if (((PanelHolder) e2).owner == view) {
                    index = i;
                    break;
                }
                i++;
            }
            // Dismissing the root page of a stack that has no tab bar removes the whole stack from
            // the root layout, forgets the ids of all its pages and sends an opcode 22 message for
            // each, as the other removals do; a root page inside a tab bar is left in place.
            if (index == 0) {
                if (tab.getTabs() == null) {
                    AppBridge.getRootLayout().removeView(tab);
                    Iterator it = tab.getPages().iterator();
                    while (it.hasNext()) {
                        long pageId = ((PanelHolder) it.next()).owner.anchorId;
                        stacks.remove(pageId);
                        MessageBuffer buf = new MessageBuffer();
                        buf.writeOpcode(22);
                        buf.writeLong(pageId);
                        NativeBridge.send(Looper.myLooper(), buf.toBytes());
                    }
                    scheduleLayout();
                    AppBridge.updateBackState();
                    return;
                }
                return;
            }
            if (index > 0) {
                // Pages from index onward are removed without animation; with pages [A,B,C] and
                // view B, both B and C go.
                removePagesFrom(tab, index, false);
            }
        }
    }

    public static void applyPadding() {
        Insets nav = AppBridge.systemInsets;
        Collection<?> stackValues = stacks.values();
        for (Object next : CollectionsKt.toList(stackValues)) {
            PageHost tab = (PageHost) next;
            // Stacks shown inside a sheet get no inset padding
            Insets useNav = PageNavigator.hiddenStacks.containsKey(tab) ? Insets.NONE : nav;
            // Only the left, top and right insets are applied; bottom padding is always 0.
            Iterator<PanelHolder> it = tab.getPages().iterator();
            while (it.hasNext()) {
                PanelHolder next2 = it.next();
                View toolbar = next2.toolbar;
                if (toolbar != null) {
                    toolbar.setPadding(useNav.left, useNav.top, useNav.right, 0);
                }
            }
        }
        Collection vals = AppBridge.views.values();
        // Every registered host view is refreshed after the padding pass, including those not in
        // any stack.
        for (Object next_ : vals) {
            HostView page = (HostView) next_;
            page.refresh();
        }
    }

    public static ContextWrapper wrapWithTheme(Context baseContext) {
        // baklavaIndex is nulled below unless the uppercased target name equals "BAKLAVA", which
        // "TIRAMISU" never does, so the branch taken depends only on codenameIndex.
        Integer baklavaIndex = 0;
        androidx.appcompat.view.ContextThemeWrapper themedContext = new androidx.appcompat.view.ContextThemeWrapper(baseContext, R.style.Theme_Material3_DayNight_NoActionBar);
        int[] themeAttrs = x1.DynamicColorDevices.themeOverlayAttrs;
        int sdk = Build.VERSION.SDK_INT;
        // Below SDK 31 the base themed context is returned without any overlay.
        if (sdk >= 31) {
            // Apply the dynamic color overlay only where the platform or the device supports it
            supported: {
                // SDK 33 and above skip straight to the overlay lookup; SDK 32 with a non-REL
                // codename passes when that codename is BAKLAVA or sorts at or after "TIRAMISU",
                // for example "UPSIDEDOWNCAKE".
                if (sdk < 33) {
                    if (sdk >= 32) {
                        String codename = Build.VERSION.CODENAME;
                        if (!"REL".equals(codename)) {
                            Locale locale = Locale.ROOT;
                            String upperCodename = codename.toUpperCase(locale);
                            Integer codenameIndex;
                            if (upperCodename.equals("BAKLAVA")) {
                                codenameIndex = baklavaIndex;
                            } else {
                                codenameIndex = null;
                            }
                            String upperTarget = "Tiramisu".toUpperCase(locale);
                            if (!upperTarget.equals("BAKLAVA")) {
                                baklavaIndex = null;
                            }
                            if (codenameIndex != null && baklavaIndex != null) {
                                if (codenameIndex.intValue() >= baklavaIndex.intValue()) {
                                    break supported;
                                }
                            } else if (codenameIndex == null && baklavaIndex == null) {
                                String currentName = codename.toUpperCase(locale);
                                String targetName = "Tiramisu".toUpperCase(locale);
                                if (currentName.compareTo(targetName) >= 0) {
                                    break supported;
                                }
                            } else if (codenameIndex != null) {
                                break supported;
                            }
                        }
                    }
                    // Otherwise the manufacturer, lowercased with Locale.ROOT, is looked up first
                    // and the brand only as a fallback; with no entry, or when the entry's check
                    // returns false, the plain themed context is returned.
                    Map manufacturers = x1.DynamicColorDevices.byManufacturer;
                    String manufacturer = Build.MANUFACTURER;
                    Locale locale = Locale.ROOT;
                    x1.DeviceCheck condition = (x1.DeviceCheck) manufacturers.get(manufacturer.toLowerCase(locale));
                    if (condition == null) {
                        condition = (x1.DeviceCheck) x1.DynamicColorDevices.byBrand.get(Build.BRAND.toLowerCase(locale));
                    }
                    if (condition == null || !condition.isSupported()) {
                        return themedContext;
                    }
                }
            }
            TypedArray attrs = themedContext.obtainStyledAttributes(x1.DynamicColorDevices.themeOverlayAttrs);
            // A resource id of 0 means the theme defines no overlay for the attribute, and the
            // plain themed context is returned.
            int themeResId = attrs.getResourceId(0, 0);
            attrs.recycle();

            if (themeResId != 0) {
                return new ContextThemeWrapper(themedContext, themeResId);
            }
        }
        return themedContext;
    }

    public static void showSheet(SheetState popup, Activity activity) {
        ContextWrapper themed = wrapWithTheme(activity);
        OverlayDialog dialog = new OverlayDialog(themed, popup);
        boolean hideHandle = popup.fitToContents;
        PageHost view = popup.host;
        double[] detent = popup.values;
        popup.sheet = dialog;
        // skipCollapsed disables back-button cancel, touch-outside cancel and the value passed to
        // behavior.setHideable together.
        boolean allowDismiss = !popup.skipCollapsed;
        dialog.setCancelable(allowDismiss);
        dialog.setCanceledOnTouchOutside(allowDismiss);
        dialog.cancelableOnTouch = true;
        Window it = dialog.getWindow();
        if (it != null) {
            WindowCompat.setDecorFitsSystemWindows(it, false);
        }
        // The available height is the root layout's height, or the display height while the root
        // is not yet measured, minus AppBridge.systemInsets.top; a 2000 px root with top of 100
        // gives 1900, and the result is floored at 1.
        int screenHeightPx = (AppBridge.getRootLayout().getHeight() > 0 ? AppBridge.getRootLayout().getHeight() : activity.getResources().getDisplayMetrics().heightPixels) - AppBridge.systemInsets.top;
        if (screenHeightPx < 1) {
            screenHeightPx = 1;
        }
        List snapPoints = CollectionsKt.sortedWith(CollectionsKt.withIndex(ArraysKt.asIterable(detent)), new ValueMapper(1));
        // Keep at most three snap points: the first, the middle and the last one
        if (snapPoints.size() > 3) {
            IndexedValue[] picked = new IndexedValue[3];
            if (snapPoints.isEmpty()) {
                throw new NoSuchElementException("List is empty.");
            }
            picked[0] = (IndexedValue) snapPoints.get(0);
            // With five points this keeps indices 0, 2 and 4; with four points it keeps 0, 2 and
            // 3.
            picked[1] = (IndexedValue) snapPoints.get(snapPoints.size() / 2);
            picked[2] = (IndexedValue) CollectionsKt.last(snapPoints);
            snapPoints = CollectionsKt.listOf(picked);
        }
        BottomSheetBehavior behavior = dialog.getBehavior();
        behavior.setHideable(allowDismiss);
        HashMap tagMap = new HashMap();
        int[] arr = new int[detent.length];
        int exactHeight = -1;
        // For each retained point, b is read as a fraction of the available height and a is stored
        // in tagMap under a BottomSheetBehavior state (3 expanded, 4 collapsed, 6 half expanded).
        if (snapPoints.size() == 1) {
            // A single point fixes the sheet height, for example 1900 × 0.5 = 950 px, and every
            // requested detent maps to state 3.
            int dynamicHeightSpec = (int) (screenHeightPx * ((Number) ((IndexedValue) snapPoints.get(0)).getValue()).doubleValue());
            if (dynamicHeightSpec < 1) {
                dynamicHeightSpec = 1;
            }
            exactHeight = dynamicHeightSpec;
            behavior.setFitToContents(true);
            behavior.setSkipCollapsed(true);
            tagMap.put(3, ((IndexedValue) snapPoints.get(0)).getIndex());
            Arrays.fill(arr, 0, detent.length, 3);

        } else if (snapPoints.size() == 2) {
            // With two points the second one sets the fixed sheet height and the first one's
            // height goes to behavior.setPeekHeight; at 1900 px, points 0.3 and 0.9 give 570 and 1710.
            int dynamicHeightSpec = (int) (screenHeightPx * ((Number) ((IndexedValue) snapPoints.get(1)).getValue()).doubleValue());
            exactHeight = dynamicHeightSpec < 1 ? 1 : dynamicHeightSpec;
            behavior.setFitToContents(true);
            behavior.setSkipCollapsed(false);
            int expandedHeight = (int) (screenHeightPx * ((Number) ((IndexedValue) snapPoints.get(0)).getValue()).doubleValue());
            behavior.setPeekHeight(expandedHeight < 1 ? 1 : expandedHeight);
            tagMap.put(4, ((IndexedValue) snapPoints.get(0)).getIndex());
            tagMap.put(3, ((IndexedValue) snapPoints.get(1)).getIndex());

            // Map each requested detent to the closest behavior state
            for (int i = 0; i < detent.length; i++) {
                // Ties go to state 4; detent 0.6 between 0.3 and 0.9 is 0.3 from each, so it maps
                // to 4.
                arr[i] = Math.abs(detent[i] - ((Number) ((IndexedValue) snapPoints.get(0)).getValue()).doubleValue()) <= Math.abs(detent[i] - ((Number) ((IndexedValue) snapPoints.get(1)).getValue()).doubleValue()) ? 4 : 3;
            }
        } else {
            // With three points exactHeight stays -1, so the content and the sheet container match
            // their parent instead of taking a fixed height.
            behavior.setFitToContents(false);
            behavior.setSkipCollapsed(false);
            // The last point sets the value passed to behavior.setExpandedOffset as the unused share of the
            // height; 0.9 of 1900 px gives 190, never below 0.
            int halfHeight = (int) ((1.0 - ((Number) ((IndexedValue) snapPoints.get(2)).getValue()).doubleValue()) * screenHeightPx);
            behavior.setExpandedOffset(halfHeight < 0 ? 0 : halfHeight);
            float midHalf = (float) ((Number) ((IndexedValue) snapPoints.get(1)).getValue()).doubleValue();
            // The middle fraction is clamped to the range 0.01 to 0.99 before it is passed to
            // behavior.setHalfExpandedRatio.
            if (midHalf < 0.01f) {
                midHalf = 0.01f;
            } else if (midHalf > 0.99f) {
                midHalf = 0.99f;
            }
            behavior.setHalfExpandedRatio(midHalf);
            int collapsedHeight = (int) (screenHeightPx * ((Number) ((IndexedValue) snapPoints.get(0)).getValue()).doubleValue());
            behavior.setPeekHeight(collapsedHeight < 1 ? 1 : collapsedHeight);
            tagMap.put(4, ((IndexedValue) snapPoints.get(0)).getIndex());
            tagMap.put(6, ((IndexedValue) snapPoints.get(1)).getIndex());
            tagMap.put(3, ((IndexedValue) snapPoints.get(2)).getIndex());
            // Map each requested detent to the closest behavior state
            for (int i = 0; i < detent.length; i++) {
                double v = detent[i];
                double dStab = Math.abs(v - ((Number) ((IndexedValue) snapPoints.get(0)).getValue()).doubleValue());
                double dMid = Math.abs(v - ((Number) ((IndexedValue) snapPoints.get(1)).getValue()).doubleValue());
                double dExp = Math.abs(v - ((Number) ((IndexedValue) snapPoints.get(2)).getValue()).doubleValue());
                // Ties resolve toward the earlier point: equal distance to the first and middle
                // points gives 4, and equal distance to the middle and last gives 6.
                arr[i] = (dStab <= dMid && dStab <= dExp) ? 4 : (dMid <= dExp ? 6 : 3);
            }
        }
        // These are read back through the popup after this method returns; indices has one entry
        // per requested detent, in the same order.
        popup.data = tagMap;
        popup.indices = arr;

        ViewParent parent = view.getParent();
        ViewGroup group = parent instanceof ViewGroup ? (ViewGroup) parent : null;
        // The host stack must leave its current parent before it is added to the sheet content,
        // since a view can have only one parent.
        if (group != null) {
            group.removeView(view);
        }

        // Content container
        LinearLayout content = new LinearLayout(themed);
        content.setOrientation(LinearLayout.VERTICAL);
        // The handle is added only when fitToContents is false, centered horizontally
        // at its own size above the stack.
        if (!hideHandle) {
            BottomSheetDragHandleView handle = new BottomSheetDragHandleView(themed);
            LinearLayout.LayoutParams handleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            handleParams.gravity = Gravity.CENTER_HORIZONTAL;
            content.addView(handle, handleParams);
        }
        // Height 0 with weight 1 makes the stack take whatever vertical space the handle leaves.
        content.addView(view, new LinearLayout.LayoutParams(-1, 0, 1.0f));

        dialog.setContentView(content, new ViewGroup.LayoutParams(-1, exactHeight));

        FrameLayout container = (FrameLayout) dialog.findViewById(R.id.design_bottom_sheet);
        if (container != null) {
            ViewGroup.LayoutParams cParams = container.getLayoutParams();
            // The container gets the same height as the content, so a fixed detent height applies
            // to the sheet itself and not only to its child.
            cParams.height = exactHeight;
            container.setLayoutParams(cParams);
            // Clipping to the background outline is turned on only without a handle and only on
            // SDK 33 and above.
            if (hideHandle && android.os.Build.VERSION.SDK_INT >= 33) {
                container.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
                container.setClipToOutline(true);
            }
        }

        // Runs after setContentView, because it looks up the design_bottom_sheet container inside
        // the dialog.
        applySheetBackground(popup);

        Window win = dialog.getWindow();
        if (win != null) {
            View decorView = win.getDecorView();
            if (decorView != null) {
                ViewCompat.setOnApplyWindowInsetsListener(decorView, new CallbackAdapter(popup));
            }
        }

        TabListener sheetCallback = new TabListener(0, popup);
        behavior.addBottomSheetCallback(sheetCallback);

        BackPressHandler handler = new BackPressHandler(popup, dialog);
        // The back-press handler is registered on the dialog before show, so a back press while
        // the sheet is open goes through it.
        dialog.getOnBackPressedDispatcher().addCallback(dialog, handler);

        // The show listener receives the behavior, the popup and the content, so work that needs
        // the sheet on screen runs there, not here.
        dialog.setOnShowListener(new SheetShowListener(behavior, popup, content));

        dialog.setOnDismissListener(new DialogDismissListener(popup));
        dialog.show();
    }

    public static PanelHolder createPage(HostView owner, String title, boolean showBack) {
        // The anchor view is detached from any earlier parent so it can be placed in the new
        // panel.
        ViewParent parent = owner.getAnchorView().getParent();
        ViewGroup group = parent instanceof ViewGroup ? (ViewGroup) parent : null;
        if (group != null) {
            group.removeView(owner.getAnchorView());
        }

        LinearLayout panel = new LinearLayout(owner.context);
        panel.setOrientation(LinearLayout.VERTICAL);

        AdjustingToolbar toolbar = null;
        // Without a title no toolbar is built and showBack is ignored; openPage relies on this to
        // create a bare root page.
        if (title != null) {
            toolbar = createToolbar(owner, title);
            if (showBack) {
                setToolbarNavigation(toolbar, new ActionTask(owner, 0));
            }
            panel.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // The anchor view gets height 0 and weight 1, so it fills whatever space remains under the
        // toolbar.
        panel.addView(owner.getAnchorView(), new LinearLayout.LayoutParams(-1, 0, 1.0f));

        // A new layout-change listener is added to the anchor view on every call.
        owner.getAnchorView().addOnLayoutChangeListener(new ViewChangeListener(1, owner));
        return new PanelHolder(owner, toolbar, panel);
    }

    public static void popPage(HostView view, boolean animate) {
        long id = view.anchorId;
        PageHost tab = stacks.get(id);
        if (tab != null) {
            List pages = tab.getPages();
            int index = -1;
            int i = 0;
            for (Object e2 : pages) {
                if (((PanelHolder) e2).owner == view) {
                    index = i;
                    break;
                }
                i++;
            }
            // Only pages above the root are popped; index 0 (the root) or -1 (not found) leaves
            // the stack unchanged.
            if (index > 0) {
                removePagesFrom(tab, index, animate);
            }
        }
    }

    public static void setMenu(HostView view, DataBlock menu) {
        long id = view.anchorId;
        menus.put(id, menu);

        PageHost tab = stacks.get(id);
        if (tab != null) {
            List entries = tab.getPages();
            if (entries != null) {
                PanelHolder entry = null;
                Iterator it = entries.iterator();
                while (it.hasNext()) {
                    PanelHolder candidate = (PanelHolder) it.next();
                    if (candidate.owner == view) {
                        entry = candidate;
                        break;
                    }
                }
                if (entry != null) {
                    Toolbar bar = entry.toolbar;
                    if (bar != null) {
                        // Existing items are cleared first, so each call replaces the menu instead
                        // of appending to it.
                        bar.getMenu().clear();

                        Iterator iter = menu.titles.iterator();
                        int index = 0;
                        while (iter.hasNext()) {
                            Object title = iter.next();
                            int idx = index + 1;
                            if (index < 0) {
                                CollectionsKt.throwIndexOverflow();
                                throw null;
                            }
                            String str = (String) title;
                            // Each item's id and order equal its position in menu.titles, so the
                            // click listener can match an item back to its entry by id.
                            MenuItem item = bar.getMenu().add(0, index, index, (CharSequence) str);

                            // menu.icons must hold an entry for every title at the same index;
                            // its Base64 text (DEFAULT flags) is decoded, and an empty result or
                            // bytes that fail to decode as a bitmap leave the item without an
                            // icon.
                            String iconData = (String) menu.icons.get((int) index);
                            byte[] bytes = Base64.decode(iconData, Base64.DEFAULT);
                            if (bytes.length != 0) {
                                Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                if (bmp != null) {
                                    item.setIcon(new BitmapDrawable(view.context.getResources(), bmp));
                                }
                            }
                            // 1 is SHOW_AS_ACTION_IF_ROOM, so items sit in the toolbar when space
                            // allows and overflow otherwise.
                            item.setShowAsAction(1);

                            index = idx;
                        }

                        bar.setOnMenuItemClickListener(new CallbackAdapter(menu));
                    }
                }
            }
        }
    }

    public static void openPage(HostView owner) {
        long id = owner.anchorId;
        PageHost tab = stacks.get(id);
        // An existing stack is brought forward rather than rebuilt; inside a tab bar its tab is
        // selected and the whole bar is shown.
        if (tab != null) {
            TabBar bar = tab.getTabs();
            if (bar != null) {
                bar.selectTab(bar.getStacks().indexOf(tab));
                showView(bar);
            } else {
                showView(tab);
            }
            return;
        }

        // A new stack starts with a single page that has no toolbar, registered under the owner's
        // id only.
        PageHost tabNew = new PageHost(owner.context);
        PanelHolder page = createPage(owner, null, false);
        tabNew.getPages().add(page);
        tabNew.addView(page.container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        stacks.put(id, tabNew);
        showView(tabNew);
    }

    public static void applySheetBackground(SheetState popup) {
        AppCompatDialog dialog = popup.sheet;
        if (dialog != null) {
            FrameLayout container = (FrameLayout) dialog.findViewById(R.id.design_bottom_sheet);
            if (container != null) {
                Drawable bg = container.getBackground();
                // An existing background of this type is changed in place; otherwise a fresh one
                // is built and set as the background at the end.
                MaterialShapeDrawable shape = bg instanceof MaterialShapeDrawable ? (MaterialShapeDrawable) bg : null;
                MaterialShapeDrawable drawable = shape == null ? new MaterialShapeDrawable() : shape;

                double p = popup.peekHeight;

                // Round only the top corners of the sheet
                if (p > 0.0d) {
                    // The corner radius is peekHeight multiplied by the density, so 16 at density
                    // 2.625 gives 42 px; a peekHeight of 0 or less leaves the shape as it is.
                    float corner = (float) (p * AppBridge.getDensity());
                    CornerTreatment bottomRightCorner = new CornerTreatment();
                    CornerTreatment bottomLeftCorner = new CornerTreatment();
                    AbsoluteCornerSize zeroRight = new AbsoluteCornerSize(0.0f);
                    AbsoluteCornerSize zeroLeft = new AbsoluteCornerSize(0.0f);
                    EdgeTreatment topEdge = new EdgeTreatment();
                    EdgeTreatment rightEdge = new EdgeTreatment();
                    EdgeTreatment bottomEdge = new EdgeTreatment();
                    EdgeTreatment leftEdge = new EdgeTreatment();
                    CornerTreatment topLeftCorner = new RoundedCornerTreatment();
                    AbsoluteCornerSize topLeftSize = new AbsoluteCornerSize(corner);
                    CornerTreatment topRightCorner = new RoundedCornerTreatment();
                    AbsoluteCornerSize topRightSize = new AbsoluteCornerSize(corner);
                    ShapeAppearanceModel.Builder model = ShapeAppearanceModel.builder();
                    model.setTopLeftCorner(topLeftCorner);
                    model.setTopRightCorner(topRightCorner);
                    model.setBottomRightCorner(bottomRightCorner);
                    model.setBottomLeftCorner(bottomLeftCorner);
                    model.setTopLeftCornerSize(topLeftSize);
                    model.setTopRightCornerSize(topRightSize);
                    model.setBottomRightCornerSize(zeroRight);
                    model.setBottomLeftCornerSize(zeroLeft);
                    model.setTopEdge(topEdge);
                    model.setRightEdge(rightEdge);
                    model.setBottomEdge(bottomEdge);
                    model.setLeftEdge(leftEdge);
                    drawable.setShapeAppearanceModel(model.build());
                }

                int color = popup.anchor.color;
                // A page mode of 0 keeps the drawable's current fill color.
                if (color != 0) {
                    drawable.setFillColor(ColorStateList.valueOf(color));
                }

                if (shape == null) {
                    container.setBackground(drawable);
                }
            }
        }
    }

    public static void applyBarColor(HostView view) {
        int color = view.color;
        // A mode of 0 leaves the bar color unchanged, and only stacks inside a tab bar have a bar
        // to paint.
        if (color != 0) {
            PageHost tab = stacks.get(view.anchorId);
            if (tab != null) {
                TabBar bar = tab.getTabs();
                if (bar != null) {
                    View barView = bar.getBar();
                    if (barView != null) {
                        barView.setBackgroundColor(color);
                    }
                }
            }
        }
    }

    public static AdjustingToolbar createToolbar(HostView owner, String title) {
        // The toolbar uses the same dynamic-color theming as sheets, so its colors follow the
        // overlay chosen in wrapWithTheme.
        AdjustingToolbar toolbar = new AdjustingToolbar(wrapWithTheme(owner.context), null);
        toolbar.setTitle(title);
        int color = owner.color;
        // A mode of 0 falls back to the theme's colorBackground.
        if (color == 0) {
            color = AppBridge.getThemeColor(android.R.attr.colorBackground);
        }
        toolbar.setBackgroundColor(color);
        return toolbar;
    }

    public static void removePagesFrom(PageHost tab, int start, boolean animate) {
        // The removed entries are captured before the sublist is cleared; with pages [A,B,C,D] and
        // start 1, extracted is [B,C,D] and A becomes the top.
        List extracted = CollectionsKt.toList(tab.getPages().subList(start, tab.getPages().size()));
        tab.getPages().subList(start, tab.getPages().size()).clear();
        PanelHolder topEntry = (PanelHolder) CollectionsKt.lastOrNull(tab.getPages());
        if (topEntry != null) {
            // The new top page is made visible and its translation reset before any animation, so
            // it is never left shifted by an earlier push.
            topEntry.container.setVisibility(View.VISIBLE);
        }
        if (topEntry != null) {
            topEntry.container.setTranslationX(0.0f);
        }
        if (topEntry != null) {
            applyBarColor(topEntry.owner);
        }
        TabBar bar = tab.getTabs();
        if (bar != null) {
            // Bar visibility is recomputed after the page list shrinks, since the removed pages
            // may have been the ones hiding the bar.
            updateBarVisibility(bar);
        }
        int index = 0;
        for (Object next : extracted) {
            int idx = index + 1;
            PanelHolder entry = (PanelHolder) next;
            View container = entry.container;
            long id = entry.owner.anchorId;
            // Each removed page's id is dropped from stacks, so later lookups for that page no
            // longer find this stack.
            stacks.remove(id);
            boolean isLast = index == extracted.size() - 1;
            // Only the last removed page is animated, and only when animate is true and the stack
            // has a measured width; all others are removed at once.
            if (!animate || !isLast || tab.getWidth() <= 0) {
                tab.removeView(container);
            } else {
                if (topEntry != null) {
                    // The revealed page starts a quarter of the width to the left and slides back
                    // to 0 over 220 ms, while the removed page slides right by the full width.
                    topEntry.container.setTranslationX(-tab.getWidth() * 0.25f);
                }
                if (topEntry != null) {
                    ViewPropertyAnimator anim = topEntry.container.animate();
                    if (anim != null) {
                        ViewPropertyAnimator moved = anim.translationX(0.0f);
                        if (moved != null) {
                            ViewPropertyAnimator timed = moved.setDuration(220L);
                            if (timed != null) {
                                timed.start();
                            }
                        }
                    }
                }
                container.animate()
                        .translationX(tab.getWidth())
                        .setDuration(220L)
                        .withEndAction(new androidx.activity.DeferredPairAction(tab, entry, 6))
                        .start();
            }
            // An opcode 22 message is sent for each removed page, whether or not it is animated.
            MessageBuffer buf = new MessageBuffer();
            buf.writeOpcode(22);
            buf.writeLong(id);
            NativeBridge.send(Looper.myLooper(), buf.toBytes());

            index = idx;
        }
        AppBridge.updateBackState();
    }

    public static void updateBarVisibility(TabBar bar) {

        // The selected stack is looked up by the bar's selected index; a null result leaves the
        // bar visible.
        PageHost currentStack = (PageHost) CollectionsKt.getOrNull(bar.getStacks(), bar.getSelected());
        boolean shouldHide = false;
        if (currentStack != null) {
            List pages = currentStack.getPages();
            if (pages != null && !pages.isEmpty()) {
                Iterator pagesIt = pages.iterator();
                while (true) {
                    if (!pagesIt.hasNext()) {
                        break;
                    }
                    PanelHolder tabEntry = (PanelHolder) pagesIt.next();
                    // The bar is hidden as soon as any page in the selected stack is collapsed or
                    // has at least one true flag in its TabInfo hiddenTabs.
                    if (tabEntry.collapsed) {
                        shouldHide = true;
                        break;
                    } else {
                        TabInfo pageInfo = pageStates.get(tabEntry.owner.anchorId);
                        if (pageInfo != null) {
                            boolean[] hidden = pageInfo.hiddenTabs;
                            if (hidden != null) {
                                boolean hasHidden = false;
                                for (int i = 0, length = hidden.length; i < length; i++) {
                                    if (hidden[i]) {
                                        hasHidden = true;
                                        break;
                                    }
                                }
                                if (hasHidden) {
                                    shouldHide = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        // 8 is View.GONE and 0 is View.VISIBLE; padding is reapplied only when the visibility
        // actually changes, because hiding the bar changes the space left for the pages.
        int desiredVisibility = shouldHide ? 8 : 0;
        if (bar.getBar().getVisibility() != desiredVisibility) {
            bar.getBar().setVisibility(desiredVisibility);
            applyPadding();
        }
    }

}
