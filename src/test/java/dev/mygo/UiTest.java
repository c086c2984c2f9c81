/*
 * Robolectric tests drive the app's UI through AppBridge the way the native side does. Each test
 * encodes a request into a MessageBuffer, passes it to an AppBridge method, then checks the
 * resulting views and the events the app sent back. ShadowMyGoNative captures outgoing events so
 * they can be found by their leading tag. launch clears those events and starts a fresh activity
 * before each test, and each test uses its own view ids. Work Android posts to the main looper
 * runs only when a test calls idle, so assertions about it come after idle.
 */
package dev.mygo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import app.bridge.AppBridge;
import app.bridge.BrowserView;
import app.bridge.DataBlock;
import app.bridge.DataPacket;
import app.bridge.EntryDecoder;
import app.bridge.LayoutRecord;
import app.bridge.MessageBuffer;
import app.bridge.NativeHandle;
import app.bridge.NativeTextInputView;
import app.bridge.PageHost;
import app.bridge.PageNavigator;
import app.bridge.RangePacket;
import app.bridge.ReplyHeader;
import app.bridge.DialogRequest;
import app.bridge.TabBar;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * instrumentedPackages makes Robolectric instrument dev.mygo, so the shadows of MyGoNative and
 * Native apply to the app's own classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMyGoNative.class, ShadowNative.class}, instrumentedPackages = "dev.mygo")
public class UiTest {
    private MyGoActivity activity;
    // Kept so a test can take the activity through pause, stop and destroy.
    private org.robolectric.android.controller.ActivityController<MyGoActivity> controller;

    @Before
    public void launch() {
        // Cleared first so indexes such as withTag(22).get(0) count only this test's events.
        ShadowMyGoNative.reset();
        controller = Robolectric.buildActivity(MyGoActivity.class).setup();
        activity = controller.get();
    }

    private static void idle() {
        // Runs everything queued on the main looper, so posted work such as dialog and menu
        // callbacks has happened before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each kind of view is built and registered; an unknown view answers its error. */
    @Test
    public void createViewBuildsEachKind() {
        // An empty reply text means the view was made; false builds a BrowserView and true a
        // NativeTextInputView.
        assertEquals("", AppBridge.INSTANCE.createView(Requests.view(201, false, "")).text);
        assertEquals("", AppBridge.INSTANCE.createView(Requests.view(202, true, "")).text);
        assertTrue(AppBridge.views.get(201L) instanceof BrowserView);
        assertTrue(AppBridge.views.get(202L) instanceof NativeTextInputView);
        // A name the app has no view for comes back in the error text, and nothing is registered
        // under that id.
        assertEquals("mygo: no view nothing.here in this app", AppBridge.INSTANCE.createView(Requests.view(203, false, "nothing.here")).text);
        assertNull(AppBridge.views.get(203L));
    }

    /** Pages are pushed with a toolbar, titled, coloured, given a menu and removed. */
    @Test
    public void pagesAndToolbars() {
        Requests.createView(211, false);
        Requests.createView(212, false);
        Requests.push(211, 212, "Second");
        // stacks maps a page id to the stack holding it, so 212 finds the stack rooted at 211,
        // where the pushed page sits at index 1 after the root.
        PageHost stack = PageNavigator.stacks.get(212L);
        Toolbar toolbar = stack.getPages().get(1).toolbar;
        assertEquals("Second", toolbar.getTitle().toString());
        assertNotNull(toolbar.getNavigationIcon());

        MessageBuffer title = Requests.buffer();
        title.writeLong(212);
        title.writeString("Renamed");
        // setPageTitle decodes the page id, then the new title.
        AppBridge.INSTANCE.setPageTitle(new ReplyHeader(Requests.read(title)));
        assertEquals("Renamed", toolbar.getTitle().toString());

        MessageBuffer color = Requests.buffer();
        color.writeLong(212);
        color.writeLong(0x11223344L);
        AppBridge.INSTANCE.setPageColor(new RangePacket(Requests.read(color), 1));
        // Traced: 0x11223344 becomes 0x44112233, so the lowest byte moves to the top and the other
        // three bytes shift down one byte.
        assertEquals(0x44112233, AppBridge.views.get(212L).color);

        MessageBuffer menu = Requests.buffer();
        menu.writeLong(212);
        menu.writeList(Arrays.asList("Share"));
        menu.writeList(Collections.emptyList());
        menu.writeList(Arrays.asList(""));
        // Three lists follow the id; only the first, the item titles, is checked here.
        AppBridge.INSTANCE.applyWindowOptions(new DataBlock(Requests.read(menu)));
        MenuItem share = toolbar.getMenu().getItem(0);
        assertEquals("Share", share.getTitle().toString());
        toolbar.getMenu().performIdentifierAction(share.getItemId(), 0);
        // Tapping the first item sends tag 56 with the page id and the item's index, 0.
        MessageBuffer tap = ShadowMyGoNative.withTag(56).get(0);
        assertEquals(212L, tap.readLong());
        assertEquals(0L, tap.readLong());

        MessageBuffer remove = Requests.buffer();
        remove.writeLong(212);
        AppBridge.INSTANCE.removePage(new NativeHandle(Requests.read(remove), 2));
        assertEquals(1, stack.getPages().size());
        // Removing the pushed page leaves only the root and reports it with tag 22.
        assertEquals(212L, ShadowMyGoNative.withTag(22).get(0).readLong());

        // Removing the root page takes its whole stack, reports each page and updates back.
        Requests.createView(213, false);
        Requests.push(211, 213, "Third");
        // Back handling is on while a pushed page exists on the stack.
        assertTrue(AppBridge.backPressedCallback.isEnabled());
        MessageBuffer removeRoot = Requests.buffer();
        removeRoot.writeLong(211);
        AppBridge.INSTANCE.removePage(new NativeHandle(Requests.read(removeRoot), 2));
        // The whole stack is detached from its parent.
        assertNull(stack.getParent());
        // Index 0 is the earlier removal of 212; the root comes next, then the page pushed on it.
        assertEquals(211L, ShadowMyGoNative.withTag(22).get(1).readLong());
        assertEquals(213L, ShadowMyGoNative.withTag(22).get(2).readLong());
        assertFalse(AppBridge.backPressedCallback.isEnabled());
    }

    /** Tabs are added to a tab bar, badged, and selected by the user. */
    @Test
    public void tabsAndBadges() {
        Requests.createView(221, false);
        Requests.createView(222, false);
        Requests.createView(223, false);
        for (long page : new long[]{221, 222, 223}) {
            MessageBuffer tab = Requests.buffer();
            // Tab request fields are read in this order: tab bar id 9, page id, title, an empty
            // string and empty bytes.
            tab.writeLong(9);
            tab.writeLong(page);
            tab.writeString("Tab " + page);
            tab.writeString("");
            tab.writeBytes(new byte[0]);
            AppBridge.INSTANCE.addTab(new DataPacket(Requests.read(tab)));
        }
        TabBar bar = PageNavigator.tabBarsById.get(9L);
        // All three tabs go to the same bar because they share id 9.
        assertEquals(3, bar.getStacks().size());
        assertEquals("Tab 222", bar.getBar().getMenu().getItem(1).getTitle().toString());
        // Menu item ids equal tab indexes, so id 0 is the first tab, which starts out selected and
        // is the only visible stack.
        assertEquals(0, bar.getBar().getSelectedItemId());
        assertVisibleStack(bar, 0);

        MessageBuffer badge = Requests.buffer();
        badge.writeLong(9);
        badge.writeLong(1);
        badge.writeString("3");
        AppBridge.INSTANCE.setBadge(new EntryDecoder(Requests.read(badge), 1));
        // The badge request names the bar, the tab index 1 and the text "3", which shows as the
        // number 3.
        assertEquals(3, bar.getBar().getBadge(1).getNumber());

        // Selecting through the bottom navigation view, as a user tap would, updates both the
        // selected index and which stack is visible.
        bar.getBar().setSelectedItemId(2);
        assertEquals(2, bar.getSelected());
        assertVisibleStack(bar, 2);
    }

    private static void assertVisibleStack(TabBar bar, int index) {
        for (int i = 0; i < bar.getStacks().size(); i++) {
            // Hidden stacks are INVISIBLE, not GONE, so the check fails if they are removed from
            // layout.
            assertEquals(i == index ? android.view.View.VISIBLE : android.view.View.INVISIBLE, bar.getStacks().get(i).getVisibility());
        }
    }

    // Fields are written in the order DialogRequest decodes them; only the id and the button
    // titles change between calls.
    private static DialogRequest dialog(long id, String... buttons) {
        MessageBuffer m = Requests.buffer();
        m.writeLong(id);
        m.writeString("");
        m.writeString("Delete?");
        m.writeString("It goes for good.");
        m.writeString("");
        m.writeList(Arrays.asList(buttons));
        m.writeLong(0);
        m.writeLong(1);
        return new DialogRequest(Requests.read(m));
    }

    /** A button, an item or a cancel answers 40 with the choice once; no activity answers cancel. */
    @Test
    public void dialogsAnswerOnce() {
        AppBridge.INSTANCE.showDialog(dialog(231, "Delete", "Keep"));
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The cancel after the click must not send a second answer.
        shown.cancel();
        idle();
        assertEquals(1, ShadowMyGoNative.withTag(40).size());
        MessageBuffer answer = ShadowMyGoNative.withTag(40).get(0);
        assertEquals(231L, answer.readLong());
        // The first button answers choice 0.
        assertEquals(0L, answer.readLong());

        AppBridge.INSTANCE.showDialog(dialog(232, "A", "B", "C", "D"));
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        MessageBuffer cancel = ShadowMyGoNative.withTag(40).get(1);
        assertEquals(232L, cancel.readLong());
        // Cancelling the four-button dialog answers 1.
        assertEquals(1L, cancel.readLong());

        // With no activity the dialog cannot be shown, so the answer is sent at once, without
        // idle.
        AppBridge.activity = null;
        AppBridge.INSTANCE.showDialog(dialog(233, "OK"));
        MessageBuffer none = ShadowMyGoNative.withTag(40).get(2);
        assertEquals(233L, none.readLong());
        assertEquals(1L, none.readLong());
    }

    /** The context menu answers 18 with the item chosen, once. */
    @Test
    public void contextMenuAnswersTheItem() {
        Requests.createView(241, false);
        PageNavigator.openPage(AppBridge.views.get(241L));
        MessageBuffer items = Requests.buffer();
        // The item record nested in the request: item id 5, its title and two flags.
        items.writeLong(5);
        items.writeString("Copy");
        items.writeBoolean(true);
        items.writeBoolean(false);
        MessageBuffer m = Requests.buffer();
        m.writeLong(0);
        m.writeLong(241);
        m.writeDouble(10);
        m.writeDouble(20);
        // Outer fields: a leading 0, the view id 241, the x and y position 10 and 20, then the
        // encoded items.
        m.writeBytes(items.toBytes());
        AppBridge.INSTANCE.showContextMenu(new LayoutRecord(Requests.read(m)));
        idle();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(5));
        // Dismissing after the choice must not add a second tag-18 answer.
        menu.dismiss();
        idle();
        assertEquals(1, ShadowMyGoNative.withTag(18).size());
        MessageBuffer answer = ShadowMyGoNative.withTag(18).get(0);
        assertEquals(241L, answer.readLong());
        // The answer carries the view id and the chosen item's id, 5.
        assertEquals(5L, answer.readLong());
    }

    /** PresentSheet shows a created view's stack as a sheet at its detents; one detent fixes its height. */
    @Test
    public void presentSheetShowsItsDetents() {
        // The root gets a 1000-pixel height so detent heights have a size to scale.
        AppBridge.getRootLayout().layout(0, 0, 400, 1000);
        app.bridge.SheetState sheet = sheet(251, false, false, 0.3, 0.6, 0.95);
        idle();
        assertTrue(sheet.sheet.isShowing());
        // The three detents map to BottomSheetBehavior's collapsed (4), half-expanded (6) and
        // expanded (3) states, in detent order.
        assertTrue(Arrays.equals(new int[]{4, 6, 3}, sheet.indices));
        com.google.android.material.bottomsheet.BottomSheetBehavior<?> behavior = sheet.sheet.getBehavior();
        assertEquals(4, behavior.getState());
        // The middle detent, 0.6, becomes the half-expanded ratio, and the sheet opens collapsed.
        assertEquals(0.6f, behavior.getHalfExpandedRatio(), 1e-6f);

        app.bridge.SheetState single = sheet(252, false, false, 0.5);
        idle();
        // With a single detent the sheet opens expanded.
        assertEquals(3, single.sheet.getBehavior().getState());
        // Worked example: with a top inset of 0 the height is 1000 × 0.5 = 500 pixels; a 100-pixel
        // inset gives 450.
        int height = (int) ((1000 - AppBridge.systemInsets.top) * 0.5);
        assertEquals(height, single.sheet.findViewById(com.oboo.bowel.R.id.design_bottom_sheet).getLayoutParams().height);
    }

    /** In a sheet back pops a pushed page (22), then asks native (23); hiding sends 22 per page, then 63. */
    @Test
    public void sheetBacksAndHides() {
        app.bridge.SheetState sheet = sheet(253, false, false, 0.5, 1.0);
        idle();
        app.bridge.OverlayDialog dialog = sheet.sheet;
        Requests.createView(254, false);
        Requests.push(253, 254, "Next");
        assertEquals(2, sheet.host.getPages().size());
        // Back first pops the pushed page inside the sheet and reports it with tag 22.
        dialog.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertEquals(1, sheet.host.getPages().size());
        assertEquals(254L, ShadowMyGoNative.withTag(22).get(0).readLong());

        // With native answering tag 23 with the byte 1, back leaves the sheet showing.
        ShadowMyGoNative.replies.put(23L, m -> new byte[]{1});
        dialog.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(253L, ShadowMyGoNative.withTag(23).get(0).readLong());
        assertTrue(dialog.isShowing());
        // Cleared so later events in this test get null replies.
        ShadowMyGoNative.replies.clear();

        Requests.createView(255, false);
        Requests.push(253, 255, "Other");
        // Cancelling reports every page with tag 22, root first, then tag 63 with the sheet's id,
        // and drops the sheet from openSheets.
        dialog.cancel();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(253L, ShadowMyGoNative.withTag(22).get(1).readLong());
        assertEquals(255L, ShadowMyGoNative.withTag(22).get(2).readLong());
        assertEquals(253L, ShadowMyGoNative.withTag(63).get(0).readLong());
        assertFalse(PageNavigator.openSheets.contains(sheet));
    }

    /** A sheet that skips collapsed stays on a back the native side leaves and on a touch outside. */
    @Test
    public void skipCollapsedSheetStays() {
        // No reply is registered, so the back event gets null from the shadow, yet the sheet still
        // stays.
        app.bridge.SheetState sheet = sheet(256, false, true, 0.5);
        idle();
        app.bridge.OverlayDialog dialog = sheet.sheet;
        dialog.getOnBackPressedDispatcher().onBackPressed();
        // A tap on the dim area outside the sheet must not hide it either.
        dialog.findViewById(com.oboo.bowel.R.id.touch_outside).performClick();
        idle();
        assertTrue(dialog.isShowing());
        assertTrue(PageNavigator.openSheets.contains(sheet));
    }

    /** A hosted view's state (10) is pushed when the root's size changes, once per change. */
    @Test
    public void statePushedOncePerChange() {
        Requests.createView(261, false);
        PageNavigator.openPage(AppBridge.views.get(261L));
        android.widget.FrameLayout root = AppBridge.getRootLayout();
        // Measured with EXACTLY specs so the root takes exactly 400 by 800 and its hosted view
        // gets a size.
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(400, android.view.View.MeasureSpec.EXACTLY),
            android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 400, 800);
        idle();
        int pushed = statesOf(261);
        assertTrue(pushed > 0);
        // Laying out again at the same size must push no new state.
        root.requestLayout();
        root.layout(0, 0, 400, 800);
        idle();
        assertEquals(pushed, statesOf(261));
        // Narrowing from 400 to 300 pixels is a change, so more state events follow.
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(300, android.view.View.MeasureSpec.EXACTLY),
            android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 300, 800);
        idle();
        assertTrue(statesOf(261) > pushed);
    }

    private static int statesOf(long id) {
        int n = 0;
        // Each tag-10 event's first field after the tag is the view id it belongs to.
        for (MessageBuffer m : ShadowMyGoNative.withTag(10)) if (m.readLong() == id) n++;
        return n;
    }

    /** UpdateTabs titles the page's toolbar and keeps its state until the titles are cleared. */
    @Test
    public void updateTabsTitlesThePage() {
        Requests.createView(271, false);
        Requests.createView(272, false);
        Requests.push(271, 272, "Page");
        Toolbar toolbar = PageNavigator.stacks.get(272L).getPages().get(1).toolbar;
        // Titles replace the toolbar title with the first one and keep a page state for 272.
        AppBridge.INSTANCE.updateTabs(tabs(272, "One", "Two"));
        assertEquals("One", toolbar.getTitle().toString());
        assertTrue(PageNavigator.pageStates.containsKey(272L));
        // An empty title list restores the pushed title and drops the kept state.
        AppBridge.INSTANCE.updateTabs(tabs(272));
        assertEquals("Page", toolbar.getTitle().toString());
        assertFalse(PageNavigator.pageStates.containsKey(272L));
    }

    // The count written after the bytes equals the number of titles, and one false flag follows
    // for each title.
    private static app.bridge.ValueDecoder tabs(long id, String... titles) {
        MessageBuffer m = Requests.buffer();
        m.writeLong(id);
        m.writeList(Arrays.asList(titles));
        m.writeBytes(new byte[0]);
        m.writeLong(titles.length);
        for (String ignored : titles) m.writeBoolean(false);
        return new app.bridge.ValueDecoder(Requests.read(m), 1);
    }

    /** A drag over a text-input page asks native (65); its ok keeps the sheet still; a new activity shows the sheet again. */
    @Test
    public void sheetDragOverTextInputAndReshow() {
        // true makes the presented view a text input, which the drag check depends on.
        app.bridge.SheetState sheet = sheet(281, true, false, 1.0);
        app.bridge.HostView view = AppBridge.views.get(281L);
        idle();
        app.bridge.OverlayDialog dialog = sheet.sheet;
        android.view.View anchor = view.getAnchorView();
        // Laid out at 400 by 400 so touches at its screen location land inside it.
        anchor.measure(android.view.View.MeasureSpec.makeMeasureSpec(400, android.view.View.MeasureSpec.EXACTLY),
            android.view.View.MeasureSpec.makeMeasureSpec(400, android.view.View.MeasureSpec.EXACTLY));
        anchor.layout(0, 0, 400, 400);
        int[] at = new int[2];
        anchor.getLocationOnScreen(at);
        // Native answers the drag query, tag 65, with the byte 1.
        ShadowMyGoNative.replies.put(65L, m -> new byte[]{1});
        long now = android.os.SystemClock.uptimeMillis();
        // Actions 0, 2 and 1 are MotionEvent's down, move and up; the move goes 100 pixels
        // straight down from the touch point 30 pixels inside the anchor.
        dialog.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, 0, at[0] + 30, at[1] + 30, 0));
        dialog.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, 2, at[0] + 30, at[1] + 130, 0));
        MessageBuffer drag = ShadowMyGoNative.withTag(65).get(0);
        assertEquals(281L, drag.readLong());
        // While that drag goes on the sheet cannot be dragged, so the text input gets the gesture.
        assertFalse(dialog.getBehavior().isDraggable());
        dialog.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, 1, at[0] + 30, at[1] + 130, 0));
        // Lifting the finger makes the sheet draggable again.
        assertTrue(dialog.getBehavior().isDraggable());

        // Destroying the activity dismisses the sheet it showed.
        controller.pause().stop().destroy();
        assertFalse(dialog.isShowing());
        org.robolectric.Robolectric.buildActivity(MyGoActivity.class).setup();
        // A new activity shows the same SheetState again through a new dialog.
        assertTrue(sheet.sheet != null && sheet.sheet != dialog && sheet.sheet.isShowing());
    }

    /** A created view presented as a sheet through AppBridge, as the native side does. */
    private static app.bridge.SheetState sheet(long id, boolean textInput, boolean skipCollapsed, double... detents) {
        // Fields in presentSheet's decoding order: view id, detent count, each detent, a false
        // flag, skipCollapsed and 16.
        Requests.createView(id, textInput);
        MessageBuffer m = Requests.buffer();
        m.writeLong(id);
        m.writeLong(detents.length);
        for (double detent : detents) m.writeDouble(detent);
        m.writeBoolean(false);
        m.writeBoolean(skipCollapsed);
        m.writeDouble(16);
        AppBridge.INSTANCE.presentSheet(new app.bridge.SheetRecord(Requests.read(m)));
        // Sheets are keyed by the id of the view they present.
        return PageNavigator.sheetsByKey.get(id);
    }
}
