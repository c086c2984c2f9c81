/*
 * Runs the app's UI. It attaches a root layout held by AppBridge, restores sheets and toolbars
 * kept in PageNavigator, and forwards lifecycle, configuration, memory and intent events to the
 * native side as MessageBuffer payloads that begin with a numeric tag. Results of activity
 * launches and permission prompts are routed by request code to callbacks parked in
 * BridgeRegistry, AppBridge and BrowserView; each one is removed when used, so it fires once.
 * AppBridge.activity points at the live instance between onCreate and onDestroy, while sheet and
 * page state outlives any one instance.
 */
package dev.mygo;

import android.content.ClipData;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import androidx.activity.DeferredPairAction;
import androidx.activity.ComponentActivity;

import app.bridge.OverlayDialog;

import settings.AppSettings;

import app.nearby.NativeBridge;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

import app.bridge.MessageBuffer;

import app.bridge.AdjustingToolbar;
import app.bridge.AppBridge;
import app.bridge.BridgeRegistry;
import app.bridge.BrowserView;
import app.bridge.DataBlock;
import app.bridge.NotificationRequest;
import app.bridge.PageHost;
import app.bridge.PageNavigator;
import app.bridge.PanelHolder;
import app.bridge.PickRequest;
import app.bridge.HostView;
import app.bridge.PreDrawWaiter;
import app.bridge.SheetState;
import app.bridge.UiTask;
import app.bridge.UriFileCopier;

import kotlin.collections.CollectionsKt;
import kotlin.Pair;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import callback.Callback;

public final class MyGoActivity extends ComponentActivity {
    public static final int defaultRequest = 0;
    /**
     * Copy of the last configuration seen; set in onCreate, replaced on every change and used as
     * the baseline for diff.
     */
    public Configuration lastConfig;

    /**
     * Sends intent data to the native side. A notification extra becomes a message tagged 43
     * carrying its string. When z is true, the data URI of a VIEW intent is parsed into a list and
     * sent under tag 7. onCreate passes z only for a start without saved state, and onNewIntent
     * always passes true.
     */
    public static void handleIntent(Intent intent, boolean z) {
        Uri data;
        if (intent != null) {
            HashMap hashMap = BridgeRegistry.objects;
            String stringExtra = intent.getStringExtra("mygo.notification");
            if (stringExtra != null) {
                // Removing the extra means a later call with this same Intent object does not
                // dispatch it again.
                intent.removeExtra("mygo.notification");
                MessageBuffer messageBuffer = new MessageBuffer();
                messageBuffer.writeLong(43L);
                messageBuffer.writeString(stringExtra);
                NativeBridge.dispatch(Looper.myLooper(), messageBuffer.toBytes());
            }
            if (intent != null && (data = intent.getData()) != null && z && Intrinsics.areEqual(intent.getAction(), "android.intent.action.VIEW")) {
                List parseUris = CollectionsKt.listOf(data.toString());
                MessageBuffer messageBuffer2 = new MessageBuffer();
                messageBuffer2.writeLong(7L);
                messageBuffer2.writeList(parseUris);
                NativeBridge.dispatch(Looper.myLooper(), messageBuffer2.toBytes());
            }
        }
    }

    @Override // android.app.Activity
    public final void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        AppBridge appBridge = AppBridge.INSTANCE;
        Callback callback = (Callback) BridgeRegistry.handlers.remove(Integer.valueOf(i));
        if (callback == null) {
            Pair solverSystem = (Pair) AppBridge.pendingSaveRequests.remove(Integer.valueOf(i));
            EmptyList emptyList = EmptyList.INSTANCE;
            if (solverSystem != null) {
                // The save request is a pair of a long request id and a string, and both are
                // passed on to the copier.
                long longValue = ((Number) solverSystem.getFirst()).longValue();
                String str = (String) solverSystem.getSecond();
                Uri data = intent != null ? intent.getData() : null;
                // When i2 is -1 and a URI came back, the copy runs on a background thread;
                // otherwise an empty result with an empty string is dispatched under the same id,
                // so the request still gets a reply.
                if (i2 == -1 && data != null) {
                    new Thread(new UriFileCopier(data, longValue, str)).start();
                    return;
                } else {
                    byte[] encodeResult = AppSettings.encodeResult(longValue, emptyList, "");
                    NativeBridge.dispatch(Looper.myLooper(), encodeResult);
                    return;
                }
            }
            PickRequest pickRequest = (PickRequest) AppBridge.pendingOpenRequests.remove(Integer.valueOf(i));
            if (pickRequest == null) {
                // Result of the web view's file chooser
                if (i == 28027) {
                    ValueCallback valueCallback = BrowserView.fileCallback;
                    if (valueCallback != null) {
                        valueCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(i2, intent));
                    }
                    // The field is reset after delivery, so a stored callback is never invoked
                    // twice.
                    BrowserView.fileCallback = null;
                    return;
                }
                return;
            }
            if (i2 != -1 || intent == null) {
                byte[] encodeResult2 = AppSettings.encodeResult(pickRequest.req, emptyList, "");
                NativeBridge.dispatch(Looper.myLooper(), encodeResult2);
                return;
            }
            ArrayList arrayList = new ArrayList();
            ClipData clipData = intent.getClipData();
            // Multi-select results arrive as ClipData items; a single pick may only set the intent
            // data, which is used as a fallback when no clip items were collected.
            if (clipData != null) {
                int itemCount = clipData.getItemCount();
                for (int i3 = 0; i3 < itemCount; i3++) {
                    arrayList.add(clipData.getItemAt(i3).getUri());
                }
            }
            if (arrayList.isEmpty()) {
                Uri data2 = intent.getData();
                if (data2 != null) {
                    arrayList.add(data2);
                }
            }
            // The URIs go with the request to a worker thread; an empty list is still sent if
            // neither source held a URI.
            new Thread(new DeferredPairAction(pickRequest, arrayList, 4)).start();
            return;
        }
        callback.onResult(i2, intent);
    }

    @Override // android.app.Activity, android.content.ComponentCallbacks
    public final void onConfigurationChanged(Configuration configuration) {
        Intrinsics.checkNotNullParameter(configuration, "config");
        // When applyUiMode returns true, the passed configuration is replaced by a copy of the
        // resources' current configuration, so the superclass and the diff below both see the
        // adjusted values.
        if (AppBridge.applyUiMode(this)) {
            configuration = new Configuration(getResources().getConfiguration());
        }
        super.onConfigurationChanged(configuration);
        Configuration configuration2 = this.lastConfig;
        // Stored as a copy, so later changes to the passed object leave the baseline unchanged; no
        // diff runs when there is no earlier snapshot.
        this.lastConfig = new Configuration(configuration);
        if (configuration2 != null) {
            int diff = configuration2.diff(configuration);
            // A change in the masked bits restyles the system bars, rebuilds every page toolbar,
            // refreshes sheet backgrounds, relayouts and only then sends tag 4, so the native side
            // is told after the views are updated.
            if ((1073742336 & diff) != 0) {
                AppBridge.applySystemBarStyle();
                Collection values = PageNavigator.stacks.values();
                Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
                for (Object obj : values) {
                    Intrinsics.checkNotNullExpressionValue(obj, "next(...)");
                    int i = 0;
                    // i counts pages within one host and is passed to installNavigation, so the
                    // first page of each stack gets position 0.
                    for (Object obj2 : ((PageHost) obj).getPages()) {
                        int i2 = i + 1;
                        Intrinsics.checkNotNullExpressionValue(obj2, "next(...)");
                        PanelHolder panelHolder = (PanelHolder) obj2;
                        ViewGroup viewGroup = panelHolder.container;
                        HostView popupAnchor = panelHolder.owner;
                        AdjustingToolbar adjustingToolbar = panelHolder.toolbar;
                        if (adjustingToolbar != null) {
                            // Rebuild the toolbar so it picks up the new configuration
                            CharSequence title = adjustingToolbar.getTitle();
                            String titleText;
                            if (title == null || (titleText = title.toString()) == null) {
                                titleText = "";
                            }
                            AdjustingToolbar createToolbar = PageNavigator.createToolbar(popupAnchor, titleText);
                            PageNavigator.updateNavigation(createToolbar, popupAnchor, i);
                            // The new toolbar takes the old one's index and layout params, which
                            // keeps its place among its siblings; the menu saved for the anchor id
                            // is then applied to the new toolbar.
                            int indexOwnerOfChild = viewGroup.indexOfChild(adjustingToolbar);
                            viewGroup.removeView(adjustingToolbar);
                            viewGroup.addView(createToolbar, indexOwnerOfChild, adjustingToolbar.getLayoutParams());
                            panelHolder.toolbar = createToolbar;
                            DataBlock dataBlock = (DataBlock) PageNavigator.menus.get(popupAnchor.anchorId);
                            if (dataBlock != null) {
                                PageNavigator.setMenu(popupAnchor, dataBlock);
                            }
                        }
                        i = i2;
                    }
                }
                Iterator it = PageNavigator.openSheets.iterator();
                Intrinsics.checkNotNullExpressionValue(it, "iterator(...)");
                while (it.hasNext()) {
                    Object next = it.next();
                    Intrinsics.checkNotNullExpressionValue(next, "next(...)");
                    PageNavigator.applySheetBackground((SheetState) next);
                }
                PageNavigator.applyPadding();
                MessageBuffer messageBuffer = new MessageBuffer();
                messageBuffer.writeLong(4L);
                NativeBridge.dispatch(Looper.myLooper(), messageBuffer.toBytes());
            }
            // A separate check: bit 4 of the diff sends tag 5 whether or not the masked bits
            // changed.
            if ((diff & 4) != 0) {
                MessageBuffer messageBuffer2 = new MessageBuffer();
                messageBuffer2.writeLong(5L);
                NativeBridge.dispatch(Looper.myLooper(), messageBuffer2.toBytes());
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // Debuggable builds may load a development copy of the native library
        if ((getApplicationInfo().flags & 2) != 0) {
            File file = new File(getFilesDir(), "mygo-dev/libmygoapp.so");
            if (file.exists()) {
                // The path must be set before MyGoNative is first used, because its static
                // initializer reads AppSettings.libraryPath once to choose which library to load.
                AppSettings.libraryPath = file.getAbsolutePath();
            }
        }
        AppBridge appBridge = AppBridge.INSTANCE;
        // The UI mode is applied so it is already in place when super.onCreate runs.
        AppBridge.applyUiMode(this);
        super.onCreate(bundle);
        Window window = getWindow();
        WindowCompat.setDecorFitsSystemWindows(window, false);
        this.lastConfig = new Configuration(getResources().getConfiguration());
        // Once true, the flag stays true; any restore from saved state also sets it.
        AppBridge.isDebugBuild = AppBridge.isDebugBuild || bundle != null;
        AppBridge.activity = this;
        appBridge.initRoot(this);
        AppBridge.contextWrapper.setBaseContext(this);
        // The root layout comes from AppBridge and may still have a parent from an earlier
        // setContentView; it is detached first because Android rejects adding a view that already
        // has a parent.
        ViewParent parent = AppBridge.getRootLayout().getParent();
        boolean z2 = parent instanceof ViewGroup;
        ViewGroup viewGroup = z2 ? (ViewGroup) parent : null;
        if (viewGroup != null) {
            viewGroup.removeView(AppBridge.getRootLayout());
        }
        AppBridge.getRootLayout().setBackgroundColor(AppBridge.getThemeColor(android.R.attr.colorBackground));
        setContentView(AppBridge.getRootLayout());
        FrameLayout rootLayout = AppBridge.getRootLayout();
        ViewCompat.requestApplyInsets(rootLayout);
        // Iterates over a copy, so showSheet may change openSheets without disturbing the loop.
        // Only sheets that are not locked and have no dialog are shown again, which covers the
        // sheets whose dialogs onDestroy dismissed.
        Iterator it = CollectionsKt.toList(PageNavigator.openSheets).iterator();
        while (it.hasNext()) {
            SheetState sheetState = (SheetState) it.next();
            if (!sheetState.locked && sheetState.sheet == null) {
                PageNavigator.showSheet(sheetState, this);
            }
        }
        AppBridge.applySystemBarStyle();
        Iterable values = AppBridge.views.values();
        Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
        // Collect the anchors none of whose walked views is hidden
        ArrayList arrayList = new ArrayList();
        anchors:
        for (Object anchor : values) {
            View anchorView = ((HostView) anchor).getAnchorView();
            // With no anchor view nothing is checked and the anchor counts as visible; otherwise
            // the anchor and each view above it must be visible.
            for (View view = anchorView; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
                if (view.getVisibility() != View.VISIBLE) {
                    continue anchors;
                }
            }
            arrayList.add(anchor);
        }
        // Ready only when every visible anchor is a browser view that finished loading
        boolean allLoaded = false;
        // An empty list leaves ready false; otherwise any anchor that is not a loaded BrowserView
        // clears it. For example, a loaded BrowserView plus one plain anchor gives false.
        if (!arrayList.isEmpty()) {
            allLoaded = true;
            int size = arrayList.size();
            for (int i = 0; i < size; i++) {
                HostView popupAnchor = (HostView) arrayList.get(i);
                if (!(popupAnchor instanceof BrowserView) || !((BrowserView) popupAnchor).pageLoaded) {
                    allLoaded = false;
                    break;
                }
            }
        }
        AppBridge.ready = allLoaded;
        View findViewById = findViewById(android.R.id.content);
        // PreDrawWaiter receives a deadline 4000 ms after the current uptime.
        long uptimeMillis = SystemClock.uptimeMillis() + 4000;
        findViewById.getViewTreeObserver().addOnPreDrawListener(new PreDrawWaiter(uptimeMillis, findViewById));
        androidx.fragment.app.PageBackCallback backCallback = new androidx.fragment.app.PageBackCallback(1, this);
        getOnBackPressedDispatcher().addCallback(this, backCallback);
        AppBridge appBridge2 = AppBridge.INSTANCE;
        AppBridge.backPressedCallback = backCallback;
        // Posted to the decor view, so the task runs on a later pass of the main message queue,
        // not inside onCreate.
        getWindow().getDecorView().post(new UiTask(1));
        // initialize runs before handleIntent dispatches anything for the launch intent; passing
        // bundle == null keeps a restored activity from sending the VIEW data again.
        AppBridge.initialize(this, getIntent());
        handleIntent(getIntent(), bundle == null);
    }

    @Override
    public final void onDestroy() {
        // Only the instance AppBridge still points to tears down shared state, so an older
        // activity destroyed after a newer one's onCreate leaves that state alone.
        if (AppBridge.activity == this) {
            Iterator it = PageNavigator.openSheets.iterator();
            Intrinsics.checkNotNullExpressionValue(it, "iterator(...)");
            while (it.hasNext()) {
                Object next = it.next();
                Intrinsics.checkNotNullExpressionValue(next, "next(...)");
                SheetState sheetState = (SheetState) next;
                sheetState.expanded = true;
                OverlayDialog alertDialogHandle = sheetState.sheet;
                if (alertDialogHandle != null) {
                    // The dismiss listener would run after this loop, once expanded is false again,
                    // and close the sheet that the next instance shows; it is taken off first.
                    alertDialogHandle.setOnDismissListener(null);
                    alertDialogHandle.dismiss();
                }
                // Nulling the dialog lets the next instance's onCreate show this sheet again.
                sheetState.sheet = null;
                sheetState.expanded = false;
            }
            AppBridge.activity = null;
        }
        super.onDestroy();
    }

    @Override // android.app.Activity, android.content.ComponentCallbacks
    public final void onLowMemory() {
        super.onLowMemory();
        MessageBuffer messageBuffer = new MessageBuffer();
        messageBuffer.writeLong(8L);
        NativeBridge.dispatch(Looper.myLooper(), messageBuffer.toBytes());
    }

    @Override // android.app.Activity
    public final void onNewIntent(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent, true);
    }

    @Override // android.app.Activity
    public final void onPause() {
        // Tag 2 with false is sent before super.onPause, while onResume sends tag 2 with true
        // after super.onResume.
        MessageBuffer messageBuffer = new MessageBuffer();
        messageBuffer.writeLong(2L);
        messageBuffer.writeBoolean(false);
        NativeBridge.dispatch(Looper.myLooper(), messageBuffer.toBytes());
        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        Intrinsics.checkNotNullParameter(strArr, "permissions");
        Intrinsics.checkNotNullParameter(iArr, "results");
        super.onRequestPermissionsResult(i, strArr, iArr);
        AppBridge appBridge = AppBridge.INSTANCE;
        // A handler registered for this code takes priority over the fixed codes below, and it is
        // removed so it completes once.
        Function1 actionHandler = (Function1) BridgeRegistry.permissionCallbacks.remove(Integer.valueOf(i));
        if (actionHandler != null) {
            // Every result must be 0 for true; an empty results array counts as refusal.
            if (iArr.length != 0) {
                for (int i2 : iArr) {
                    if (i2 != 0) {
                        actionHandler.invoke(false);
                        return;
                    }
                }
                actionHandler.invoke(true);
                return;
            }
            actionHandler.invoke(false);
        } else if (i == 28026) {
            // Notification permission: post or reject the queued notifications
            boolean z = iArr.length != 0 && iArr[0] == 0;
            ArrayList arrayList = AppBridge.pendingPermissionRequests;
            // The queue is swapped out before the loop, so requests queued while posting go to the
            // new list instead of the one being iterated.
            AppBridge.pendingPermissionRequests = new ArrayList();
            Iterator it = arrayList.iterator();
            Intrinsics.checkNotNullExpressionValue(it, "iterator(...)");
            while (it.hasNext()) {
                Object next = it.next();
                Intrinsics.checkNotNullExpressionValue(next, "next(...)");
                NotificationRequest notification = (NotificationRequest) next;
                if (z) {
                    appBridge.postNotification(notification);
                } else {
                    // Each refused request gets an error reply keyed by its id.
                    byte[] encodeError = AppSettings.encodeError(notification.id, "mygo: notifications are not allowed");
                    NativeBridge.dispatch(Looper.myLooper(), encodeError);
                }
            }
        } else if (i == 28028) {
            // Web view permission request
            PermissionRequest permissionRequest = BrowserView.pendingPermissionRequest;
            if (permissionRequest != null) {
                // Cleared before answering, so the request is answered at most once.
                BrowserView.pendingPermissionRequest = null;
                // As above, all results must be 0 to grant every resource the page asked for; any
                // other value or an empty array denies.
                if (iArr.length != 0) {
                    int length = iArr.length;
                    for (int i3 = 0; i3 < length; i3++) {
                        if (iArr[i3] != 0) {
                            permissionRequest.deny();
                            return;
                        }
                    }
                    permissionRequest.grant(permissionRequest.getResources());
                    return;
                }
                permissionRequest.deny();
            }
        }
    }

    @Override // android.app.Activity
    public final void onResume() {
        super.onResume();
        MessageBuffer messageBuffer = new MessageBuffer();
        messageBuffer.writeLong(3L);
        messageBuffer.writeBoolean(false);
        // Tag 3 goes straight to MyGoNative.event, with false here and true in onStop, along with
        // whether the current thread runs the main looper; the returned bytes are not used.
        MyGoNative.event(messageBuffer.toBytes(), Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper()));
        MessageBuffer messageBuffer2 = new MessageBuffer();
        messageBuffer2.writeLong(2L);
        messageBuffer2.writeBoolean(true);
        NativeBridge.dispatch(Looper.myLooper(), messageBuffer2.toBytes());
    }

    @Override // android.app.Activity
    public final void onStop() {
        MessageBuffer messageBuffer = new MessageBuffer();
        messageBuffer.writeLong(3L);
        messageBuffer.writeBoolean(true);
        MyGoNative.event(messageBuffer.toBytes(), Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper()));
        super.onStop();
    }

    @Override // android.app.Activity, android.content.ComponentCallbacks2
    public final void onTrimMemory(int i) {
        super.onTrimMemory(i);
        // Sends the same tag 8 as onLowMemory, but only for levels 10 and 15 or any level from 60
        // up.
        if (i == 10 || i == 15 || i >= 60) {
            MessageBuffer messageBuffer = new MessageBuffer();
            messageBuffer.writeLong(8L);
            NativeBridge.dispatch(Looper.myLooper(), messageBuffer.toBytes());
        }
    }
}
