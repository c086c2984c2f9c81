/*
 * Runs one of many small deferred actions behind a single Runnable. The constructor stores a
 * selector and one target object; run() casts the target to the type that selector expects and
 * performs a single action on it. Instances are handed to whatever posts Runnables (a view,
 * handler, choreographer or thread), and a selector that does not match the target's type fails
 * with a ClassCastException inside run(). Any throwable, checked ones included, leaves run()
 * unchanged through sneakyThrow. Some actions keep shared state consistent across calls:
 * draw-executor slots, font-loader callbacks, lifecycle flags, tunnel ownership and the spring
 * animation list.
 */
package androidx.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.os.Trace;
import android.util.Log;
import android.view.Choreographer;
import android.view.View;
import android.widget.PopupMenu;

import com.github.valdeno.moho.internal.droidvpn.TunService;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.journeyapps.barcodescanner.BarcodeView;
import com.oboo.bowel.BowelTileService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.MappedByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;

import app.bridge.FrameTask;
import app.bridge.PanelHolder;
import app.bridge.SheetState;
import app.bridge.VisibilityController;
import charsets.CharsetConstants;
import checks.Preconditions;
import collection.CompactMap;
import dialogs.AlertDialogHandle;
import dragging.DragHelper;
import endicon.DropdownIconDelegate;
import endicon.IconToggleDelegate;
import flags.FeatureFlags;
import font.FontFileInfo;
import fontload.TypefaceLoader;
import holders.ExploreHelper;
import holders.MatcherResult;
import motion.PendingUpdate;
import motion.UpdateScheduler;
import app.vpn.ConnectionOwnerResolver;
import app.vpn.SocketProtector;
import scanner.ScannerControl;
import spring.FrameAnimator;
import spring.MotionState;
import spring.ScaleListener;
import spring.SpringModel;
import spring.SpringMotion;
import sync.LockObject;
import tracing.TraceState;

public final class j_2 implements Runnable {
    /**
     * Target of the action; its runtime type must match what the selector in a expects, or run()
     * throws on the cast.
     */
    public final Object b;
    // Selects which action run() performs.
    public final int a;

    /**
     * Stores both values unchanged; nothing ties kind to obj, so a mismatch only shows when run()
     * casts.
     */
    public j_2(int kind, Object obj) {
        this.a = kind;
        this.b = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            int kind = this.a;
            Object obj = this.b;
            // Selectors outside 0 to 19 fall through to the default branch, which treats obj as a
            // CarouselLayoutManager.
            switch (kind) {
                case 0:
                    // Runs the executor's pending runnable once and clears the slot, so a later
                    // onDraw of the same executor does not run it again; an empty slot makes this
                    // a no-op.
                    k_2 drawExecutor = (k_2) obj;
                    Runnable runnable = drawExecutor.b;
                    if (runnable != null) {
                        runnable.run();
                        drawExecutor.b = null;
                        return;
                    }
                    return;
                case 1:
                    AlertDialogHandle.handlePosted((AlertDialogHandle) obj);
                    return;
                case 2:
                    // Loads the emoji font and builds its metadata on the calling thread, then
                    // reports the outcome to the callback in loader.h while holding the loader.d
                    // monitor.
                    androidx.emoji2.text.u_2 loader = (androidx.emoji2.text.u_2) obj;
                    synchronized (loader.d) {
                        // Returns before fetching anything when no callback is set, so no font
                        // work is done for nobody.
                        if (loader.h == null) {
                            return;
                        }
                    }
                    try {
                        FontFileInfo fontInfo = loader.c();
                        int resultCode = fontInfo.resultCode;
                        if (resultCode == 2) {
                            synchronized (loader.d) {
                            }
                        }
                        // Any nonzero result aborts; the throw is caught by the outer handler
                        // below and reaches onFailed instead of leaving run().
                        if (resultCode != 0) {
                            throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                        }
                        androidx.emoji2.text.x_2 metadataRepo;
                        try {
                            int traceMode = TraceState.mode;
                            Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                            LockObject lockObject = loader.c;
                            Context context = loader.a;
                            lockObject.getClass();
                            // createTypeface takes an array, so the single fetched result is
                            // wrapped in a one-element array.
                            FontFileInfo[] fontInfos = new FontFileInfo[]{fontInfo};
                            FeatureFlags featureFlags = TypefaceLoader.impl;
                            FeatureFlags.beginTraceSection("TypefaceCompat.createFromFontInfo");
                            Typeface typeface;
                            // The section opened just above is closed on both the success and the
                            // exception path, keeping trace sections balanced if typeface creation
                            // throws.
                            try {
                                typeface = TypefaceLoader.impl.createTypeface(context, fontInfos, 0);
                            } catch (Throwable th) {
                                Trace.endSection();
                                throw th;
                            }
                            Trace.endSection();
                            // Both the mapped buffer and the typeface are required; a null from
                            // either becomes a failure that goes to onFailed.
                            MappedByteBuffer buffer = FeatureFlags.mapFontFile(loader.a, fontInfo.uri);
                            if (buffer == null || typeface == null) {
                                throw new RuntimeException("Unable to open file.");
                            }
                            try {
                                Trace.beginSection("EmojiCompat.MetadataRepo.create");
                                // Pairs the typeface with metadata parsed from the mapped buffer;
                                // a parse failure passes through the nested handlers, each closing
                                // its own trace section before rethrowing.
                                metadataRepo = new androidx.emoji2.text.x_2(typeface, FeatureFlags.readMetadata(buffer));
                            } catch (Throwable th) {
                                int traceModeInner = TraceState.mode;
                                Trace.endSection();
                                throw th;
                            }
                            Trace.endSection();
                        } catch (Throwable th) {
                            int traceModeOuter = TraceState.mode;
                            Trace.endSection();
                            throw th;
                        }
                        Trace.endSection();
                        // The callback is read again under the monitor, so one cleared while
                        // loading was in progress receives nothing.
                        synchronized (loader.d) {
                            FeatureFlags callback = loader.h;
                            if (callback != null) {
                                callback.onLoaded(metadataRepo);
                            }
                        }
                        // loader.a() is called on both the success path and the failure path,
                        // after the callback has been notified.
                        loader.a();
                        return;
                    } catch (Throwable th) {
                        synchronized (loader.d) {
                            FeatureFlags callback = loader.h;
                            if (callback != null) {
                                callback.onFailed(th);
                            }
                        }
                        loader.a();
                        return;
                    }
                case 3:
                    // ON_PAUSE is dispatched only when lifecycleDispatcher.b is 0, and that branch
                    // sets c; ON_STOP then needs a to be 0 and c set, and d is set after it. For
                    // example, b=0 and a=0 dispatch both events in that order, while b=1 and a=0
                    // dispatch nothing unless c was already true.
                    androidx.lifecycle.z_2 lifecycleDispatcher = (androidx.lifecycle.z_2) obj;
                    androidx.lifecycle.t_2 registry = lifecycleDispatcher.f_2;
                    if (lifecycleDispatcher.b == 0) {
                        lifecycleDispatcher.c = true;
                        registry.d(androidx.lifecycle.l_2.ON_PAUSE);
                    }
                    if (lifecycleDispatcher.a == 0 && lifecycleDispatcher.c) {
                        registry.d(androidx.lifecycle.l_2.ON_STOP);
                        lifecycleDispatcher.d = true;
                        return;
                    }
                    return;
                case 4:
                    // One settle step for the side sheet: c is cleared first; while the drag
                    // helper's settleStep() still returns true, settleTask.a(b) is called again to
                    // continue; once it returns false, w(b) is called only if the behavior's h is
                    // 2.
                    androidx.fragment.app.a_2 settleTask = (androidx.fragment.app.a_2) obj;
                    settleTask.c = false;
                    SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) settleTask.e;
                    DragHelper dragHelper = sideSheetBehavior.i;
                    if (dragHelper != null && dragHelper.settleStep()) {
                        settleTask.a(settleTask.b);
                        return;
                    } else if (sideSheetBehavior.h != 2) {
                        return;
                    } else {
                        sideSheetBehavior.w(settleTask.b);
                        return;
                    }
                case 5:
                    // The active service stops its own current tunnel through stopTunnel; any
                    // other descriptor is closed here directly so it is not left open.
                    ParcelFileDescriptor parcelFileDescriptor = (ParcelFileDescriptor) obj;
                    MatcherResult matcherResult = TunService.pendingStart;
                    TunService tunService = TunService.active;
                    if (tunService != null && tunService.tunnel == parcelFileDescriptor) {
                        tunService.stopTunnel();
                        return;
                    } else {
                        parcelFileDescriptor.close();
                        return;
                    }
                case 6:
                    // Answers connection-owner queries line by line over a local socket while running.
                    ConnectionOwnerResolver connectionOwnerResolver = (ConnectionOwnerResolver) obj;
                    SocketProtector socketProtector = connectionOwnerResolver.options;
                    // The outer loop reconnects after every session ends or fails, pausing 200 ms
                    // between attempts. shouldRun() is checked once per connection, so an open
                    // session keeps serving until the peer closes it or an I/O error occurs.
                    while (((Boolean) socketProtector.shouldRun()).booleanValue()) {
                        LocalSocket localSocket = new LocalSocket();
                        try {
                            // Connects to a filesystem-namespace socket at the resolver's file
                            // path; an IOException here skips to the catch, then the close and the
                            // sleep.
                            localSocket.connect(new LocalSocketAddress(connectionOwnerResolver.file.getPath(), LocalSocketAddress.Namespace.FILESYSTEM));
                            InputStream inputStream = localSocket.getInputStream();
                            Preconditions.checkNotNullValue(inputStream, "getInputStream(...)");
                            Charset charset = CharsetConstants.DEFAULT;
                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, charset), 8192);
                            OutputStream outputStream = localSocket.getOutputStream();
                            Preconditions.checkNotNullValue(outputStream, "getOutputStream(...)");
                            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, charset), 8192);
                            // One query line in, one answer line out. The flush after every answer
                            // sends it at once rather than waiting for the 8192-char buffer to
                            // fill, and readLine returning null means the peer closed, which ends
                            // the session.
                            while (true) {
                                String readLine = bufferedReader.readLine();
                                if (readLine == null) {
                                    break;
                                }
                                bufferedWriter.write(connectionOwnerResolver.findConnectionOwner(readLine));
                                bufferedWriter.write("\n");
                                bufferedWriter.flush();
                            }
                        } catch (IOException e) {
                            // Errors are logged only while still meant to run, so failures caused
                            // by shutting down stay quiet.
                            if (((Boolean) socketProtector.shouldRun()).booleanValue()) {
                                Log.w("bowel-owners", "owner line: " + e.getMessage());
                            }
                        } finally {
                            localSocket.close();
                        }
                        // An InterruptedException from sleep leaves run() through sneakyThrow and
                        // ends the loop.
                        Thread.sleep(200L);
                    }
                    return;
                case 7:
                    TunService tunService2 = (TunService) obj;
                    // Stops the service only when it has no tunnel and no start is pending, so a
                    // start already requested is left alone.
                    if (tunService2.tunnel == null && TunService.pendingStart == null) {
                        tunService2.stopTunnel();
                        return;
                    }
                    return;
                case 8:
                    BowelTileService bowelTileService = (BowelTileService) obj;
                    int tileState = BowelTileService.tileState;
                    bowelTileService.refreshTile();
                    return;
                case 9:
                    ((IconToggleDelegate) obj).setIconActive(true);
                    return;
                case 10:
                    DropdownIconDelegate dropdownIconDelegate = (DropdownIconDelegate) obj;
                    // Reads the popup's real showing state and copies it into both the delegate's
                    // visual toggle and its dropdownExpanded field, so the two agree after the
                    // popup opens or closes on its own.
                    boolean isPopupShowing = dropdownIconDelegate.dropdownView.isPopupShowing();
                    dropdownIconDelegate.setDropdownExpanded(isPopupShowing);
                    dropdownIconDelegate.dropdownExpanded = isPopupShowing;
                    return;
                case 11:
                    ((TextInputLayout) obj).e.requestLayout();
                    return;
                case 12:
                    ScannerControl.restart((BarcodeView) ((ExploreHelper) obj).target);
                    return;
                case 13:
                    UpdateScheduler updateScheduler = ((PendingUpdate) obj).scheduler;
                    // The scheduled flag is cleared before update() runs, so a new schedule made
                    // during or after this update is not mistaken for one still pending.
                    updateScheduler.scheduled = false;
                    updateScheduler.update();
                    return;
                case 14:
                    ((PopupMenu) obj).show();
                    return;
                case 15:
                    for (PanelHolder panelHolder : ((SheetState) obj).host.getPages()) {
                        panelHolder.owner.refresh();
                    }
                    return;
                case 16:
                    PanelHolder hiddenPanel = (PanelHolder) obj;
                    // Uses INVISIBLE (4), which keeps the container's layout space, unlike GONE; a
                    // null holder or a null container is a no-op.
                    if (hiddenPanel != null) {
                        View view = hiddenPanel.container;
                        if (view == null) {
                            return;
                        }
                        view.setVisibility(4);
                        return;
                    }
                    return;
                case 17:
                    ((VisibilityController) obj).owner.refresh();
                    return;
                case 18:
                    // Advances every running spring animation by one frame.
                    FrameAnimator frameAnimator = (FrameAnimator) ((FrameAnimator) obj).scheduler.animator;
                    // uptimeMillis is the frame time used for every motion's delta; uptimeMillis2
                    // is read separately and used only to check delayed start times.
                    long uptimeMillis = SystemClock.uptimeMillis();
                    ArrayList animations = frameAnimator.animations;
                    long uptimeMillis2 = SystemClock.uptimeMillis();
                    for (int index = 0; index < animations.size(); index++) {
                        SpringMotion motion = (SpringMotion) animations.get(index);
                        if (motion != null) {
                            CompactMap delayedStarts = frameAnimator.delayedStarts;
                            Long startTime = (Long) delayedStarts.get(motion);
                            // A motion whose start time has not yet passed (equal counts as not
                            // passed) is skipped this frame. Once the time has passed, its entry
                            // is removed so it is not checked again. For example, with a start at
                            // 1000, a frame at 1000 skips and a frame at 1010 removes the entry
                            // and steps the motion.
                            if (startTime != null) {
                                if (startTime.longValue() >= uptimeMillis2) {
                                    continue;
                                }
                                delayedStarts.remove(motion);
                            }
                            long lastFrameTime = motion.lastFrameTime;
                            // On the first frame after a start, the time is only recorded and the
                            // current value applied without stepping, so the next delta is
                            // measured from this frame.
                            if (lastFrameTime == 0) {
                                motion.lastFrameTime = uptimeMillis;
                                motion.applyValue(motion.value);
                            } else {
                                motion.lastFrameTime = uptimeMillis;
                                float durationScale = SpringMotion.getFrameAnimator().durationScale;
                                // Elapsed time is divided by the global duration scale: 16 ms at
                                // scale 0.5 becomes 32 ms. A scale of 0 gives an effectively
                                // unbounded step of Integer.MAX_VALUE ms.
                                long deltaTime = durationScale == 0.0f ? 2147483647L : (long) ((uptimeMillis - lastFrameTime) / durationScale);
                                boolean finished;
                                // Skip-to-end: any pending target is applied first, then the value
                                // jumps to the final position with zero velocity and the motion
                                // finishes this frame.
                                if (motion.skipToEndRequested) {
                                    float pendingPosition = motion.pendingFinalPosition;
                                    if (pendingPosition != Float.MAX_VALUE) {
                                        SpringModel springModel = motion.spring;
                                        springModel.finalPosition = pendingPosition;
                                        motion.pendingFinalPosition = Float.MAX_VALUE;
                                    }
                                    motion.value = (float) motion.spring.finalPosition;
                                    motion.velocity = 0.0f;
                                    motion.skipToEndRequested = false;
                                    finished = true;
                                } else {
                                    // Float.MAX_VALUE marks that no new target is pending. When
                                    // one is pending, the step is split: the first half moves
                                    // toward the old target, the target is switched, and the
                                    // second half continues from the intermediate state. With
                                    // integer halves, a 17 ms delta runs as two 8 ms updates.
                                    if (motion.pendingFinalPosition != Float.MAX_VALUE) {
                                        SpringModel springModel2 = motion.spring;
                                        MotionState halfState = springModel2.update(motion.value, motion.velocity, deltaTime / 2);
                                        SpringModel springModel3 = motion.spring;
                                        springModel3.finalPosition = motion.pendingFinalPosition;
                                        motion.pendingFinalPosition = Float.MAX_VALUE;
                                        MotionState fullState = springModel3.update(halfState.value, halfState.velocity, deltaTime / 2);
                                        motion.value = fullState.value;
                                        motion.velocity = fullState.velocity;
                                    } else {
                                        MotionState directState = motion.spring.update(motion.value, motion.velocity, deltaTime);
                                        motion.value = directState.value;
                                        motion.velocity = directState.velocity;
                                    }
                                    // -3.4028235E38f is -Float.MAX_VALUE, so this clamps the new
                                    // value into the finite float range.
                                    float max = Math.max(motion.value, -3.4028235E38f);
                                    motion.value = max;
                                    float min = Math.min(max, Float.MAX_VALUE);
                                    motion.value = min;
                                    float currentVelocity = motion.velocity;
                                    SpringModel springModel4 = motion.spring;
                                    springModel4.getClass();
                                    // A motion is finished only when its speed is below
                                    // velocityThreshold and its distance to the final position is
                                    // below valueThreshold; it then snaps exactly onto the target
                                    // with zero velocity.
                                    if (!(Math.abs(currentVelocity) < springModel4.velocityThreshold) || !(Math.abs(min - ((float) springModel4.finalPosition)) < springModel4.valueThreshold)) {
                                        finished = false;
                                    } else {
                                        motion.value = (float) motion.spring.finalPosition;
                                        motion.velocity = 0.0f;
                                        finished = true;
                                    }
                                }
                                // Clamped again so the skip-to-end path gets the same bounds
                                // before the value is applied.
                                float min2 = Math.min(motion.value, Float.MAX_VALUE);
                                motion.value = min2;
                                motion.value = Math.max(min2, -3.4028235E38f);
                                motion.applyValue(motion.value);
                                // A finished motion is marked stopped, any delayed start for it is
                                // dropped, and its slot is set to null rather than removed,
                                // because the outer loop is still walking the list by index.
                                // listDirty then triggers compaction after the loop.
                                if (finished) {
                                    ArrayList endListeners = motion.endListeners;
                                    motion.running = false;
                                    FrameAnimator owningAnimator = SpringMotion.getFrameAnimator();
                                    owningAnimator.delayedStarts.remove(motion);
                                    ArrayList owningAnimations = owningAnimator.animations;
                                    int indexOf = owningAnimations.indexOf(motion);
                                    if (indexOf >= 0) {
                                        owningAnimations.set(indexOf, null);
                                        owningAnimator.listDirty = true;
                                    }
                                    // Resetting lastFrameTime to 0 sends a restarted motion
                                    // through the first-frame path again.
                                    motion.lastFrameTime = 0L;
                                    for (int listenerIndex = 0; listenerIndex < endListeners.size(); listenerIndex++) {
                                        if (endListeners.get(listenerIndex) != null) {
                                            endListeners.get(listenerIndex).getClass();
                                            throw new ClassCastException();
                                        }
                                    }
                                    // Null listener entries are removed back to front, so a
                                    // removal never shifts an index still to be visited.
                                    int size = endListeners.size() - 1;
                                    while (size >= 0) {
                                        if (endListeners.get(size) == null) {
                                            endListeners.remove(size);
                                        }
                                        size--;
                                    }
                                }
                            }
                        }
                    }
                    // Nulled slots are compacted backwards after the loop. When the list ends up
                    // empty on API 33 and above, the duration-scale listener is unregistered and
                    // its holder cleared.
                    if (frameAnimator.listDirty) {
                        for (int size2 = animations.size() - 1; size2 >= 0; size2--) {
                            if (animations.get(size2) == null) {
                                animations.remove(size2);
                            }
                        }
                        if (animations.size() == 0 && Build.VERSION.SDK_INT >= 33) {
                            MatcherResult listenerHolder = frameAnimator.scaleListenerHolder;
                            ValueAnimator.unregisterDurationScaleChangeListener((ScaleListener) listenerHolder.value);
                            listenerHolder.value = null;
                        }
                        frameAnimator.listDirty = false;
                    }
                    // The frame task is posted again for the next choreographer frame while any
                    // animation remains; with none left, the frame loop stops.
                    if (animations.size() > 0) {
                        MatcherResult choreographerHolder = frameAnimator.choreographerHolder;
                        ((Choreographer) choreographerHolder.value).postFrameCallback(new FrameTask(1, frameAnimator.frameRunnable));
                        return;
                    }
                    return;
                case 19:
                    MaterialButton.a((MaterialButton) obj);
                    return;
                default:
                    ((CarouselLayoutManager) obj).W();
                    return;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions from run() unchanged.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
