/*
 * Shows content in a bottom sheet dialog built from the design_bottom_sheet_dialog layout and
 * decides, for each drag, whether the sheet or the content under it gets it. Every setContentView
 * overload goes through attachContent, which creates the container, coordinator, sheet view and
 * BottomSheetBehavior on first use through ensureSheet and then swaps the content in.
 * dispatchTouchEvent makes the behavior draggable on each down, may clear it once a drag passes 75%
 * of touch slop over the top page's anchor view, and sets it true again on up or cancel.
 * Cancelability and the edge-to-edge helpers are kept in step with the window as it attaches and
 * detaches.
 */
package app.bridge;

import android.content.ContextWrapper;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.oboo.bowel.R;

import a2.SheetAccessibilityDelegate;
import b2.SheetConfig;
import b2.SheetHelper;
import c2.OutsideClickListener;
import dev.mygo.MyGoNative;
import app.nearby.NativeBridge;
import j2.TouchConsumer;
import p1.InsetsListener;
import s1.WindowDecor;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

public final class OverlayDialog extends AppCompatDialog {
  /**
   * Shared sheet state. Its host's last page decides which anchor view a drag is tested against,
   * and its isNearPeak gates upward drags.
   */
  public final SheetState state;
  public boolean cancelable = true;
  public boolean touchOutsideCancel = true;
  public BottomSheetBehavior behavior;
  public androidx.emoji2.text.ObjectTriple edgeHelper;
  public final SheetCallback behaviorCallback = new SheetCallback(1, this);
  public CoordinatorLayout coordinator;
  public FrameLayout container;
  public FrameLayout sheetView;
  /**
   * Raw screen coordinates of the down event. moved records that the slop test has already passed
   * for this gesture, so the anchor check runs at most once per gesture.
   */
  public float downX, downY;
  public boolean moved;
  /**
   * Reused buffer for getLocationOnScreen, so no array is allocated on each drag decision.
   */
  public final int[] location;

  public boolean edgeToEdge;

  public boolean cancelableOnTouch;
  public boolean canceledOnTouchOutside;
  public WindowDecor edgeToEdgeHelper;
  public OverlayDialog(ContextWrapper ctx, SheetState state) {
    // resolveDialogTheme is static because it must run inside the super call, before any instance
    // state exists.
    super(ctx, resolveDialogTheme(ctx));
    getDelegate().requestWindowFeature(Window.FEATURE_NO_TITLE);
    android.content.res.TypedArray a = getContext().getTheme().obtainStyledAttributes(new int[]{R.attr.enableEdgeToEdge});
    try {
      edgeToEdge = a.getBoolean(0, false);
    } finally {
      // Recycling in finally returns the TypedArray even if getBoolean throws.
      a.recycle();
    }
    a = getContext().getTheme().obtainStyledAttributes(new int[]{R.attr.enableEdgeToEdge});
    try {
      edgeToEdge = a.getBoolean(0, false);
    } finally {
      a.recycle();
    }
    this.state = state;
    this.location = new int[2];
  }

  /**
   * Uses the theme's bottomSheetDialogTheme attribute when the context's theme defines it, and
   * otherwise the library's light bottom sheet dialog style.
   */
  private static int resolveDialogTheme(ContextWrapper ctx) {
    TypedValue outValue = new TypedValue();
    if (ctx.getTheme().resolveAttribute(R.attr.bottomSheetDialogTheme, outValue, true)) {
      return outValue.resourceId;
    } else {
      return R.style.Theme_Design_Light_BottomSheetDialog;
    }
  }

  @Override public void cancel() {
    BottomSheetBehavior bh = getBehavior();
    // If cancelableOnTouch is false, or the behavior is already hidden, the dialog is cancelled at
    // once; otherwise the behavior is set to hidden and the dialog is not cancelled here.
    if (!cancelableOnTouch || bh.getState() == BottomSheetBehavior.STATE_HIDDEN) super.cancel();
    else bh.setState(BottomSheetBehavior.STATE_HIDDEN);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    int action = ev.getActionMasked();
    switch (action) {
    // Action 0 (ACTION_DOWN) starts a gesture: the sheet is made draggable and the down point is recorded, so
    // every gesture starts from the same state whatever the previous one chose.
    case 0: {
      BottomSheetBehavior b = getBehavior();
      b.setDraggable(true);
      downX = ev.getRawX();
      downY = ev.getRawY();
      moved = false;
      break;
    }
    case 2: {
      if (!moved) {
        float dx = ev.getRawX() - downX;
        float dy = ev.getRawY() - downY;
        // The threshold is 75% of the system touch slop. With a slop of 24 px, a move of dx 10 and
        // dy 15 (hypot about 18.03) counts as moved.
        float slop = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 0.75f;

        if (Math.hypot(dx, dy) >= slop) {
          moved = true;
          SheetState st = state;
          // Only the host's last page is tested; if the page or its owner is null, or the anchor
          // view is not shown, the sheet stays draggable.
          PanelHolder page = (PanelHolder) CollectionsKt.lastOrNull(st.host.getPages());
          HostView owner = page != null ? page.owner : null;
          if (owner != null && owner.getAnchorView().isShown()) {
              owner.getAnchorView().getLocationOnScreen(location);
            // The down point must lie inside the anchor view's on-screen rectangle, edges
            // included.
            boolean insideAnchor = downX >= location[0] && downX <= location[0] + owner.getAnchorView().getWidth() &&
                downY >= location[1] && downY <= location[1] + owner.getAnchorView().getHeight();
            if (insideAnchor) {
              // Keep the sheet from dragging when the gesture belongs to the content.
              if (Math.abs(dx) > Math.abs(dy)) {
                  // A mainly horizontal move, where |dx| > |dy|, stops the sheet's drag whatever the owner's
                  // type.
                  getBehavior().setDraggable(false);
              } else {
                if (owner instanceof NativeTextInputView) {
                  // Downward or zero moves are always forwarded; an upward move (dy < 0) is
                  // forwarded only while isNearPeak is true.
                  boolean allow = dy >= 0 || st.isNearPeak();
                  if (allow) {
                    double d = AppBridge.getDensity();
                    // Offsets from the anchor and the vertical delta are divided by density before
                    // sending; for example, a down 90 px right of the anchor's left edge at
                    // density 3.0 sends 30.0.
                    double ax = (downX - location[0]) / d, ay = (downY - location[1]) / d, dyA = dy / d;
                    MessageBuffer buf = NativeBridge.createMessage(65L, ((NativeTextInputView) owner).viewId);
                    buf.writeDouble(ax);
                    buf.writeDouble(ay);
                    buf.writeDouble(dyA);
                    boolean handled = false;
                    {
                      byte[] reply = MyGoNative.event(buf.toBytes(),
                              java.util.Objects.equals(android.os.Looper.myLooper(), android.os.Looper.getMainLooper()));
                      MessageBuffer r = reply != null ? new MessageBuffer(reply) : null;
                      handled = r != null && r.isOk();
                    }
                    // The sheet's drag stops only when the native reply is ok; a null or non-ok reply leaves
                    // it draggable.
                    if (handled) {
                        getBehavior().setDraggable(false);
                    }
                  }
                } else if (owner instanceof BrowserView) {
                  BrowserView wv = (BrowserView) owner;
                  boolean canScrollUp = wv.webView.canScrollVertically(-1);
                  boolean canScrollDown = wv.webView.canScrollVertically(1);
                  // The web view takes the drag when it can scroll that way: down while there is
                  // content above, or up while there is content below and only near the peak. A dy
                  // of 0 never qualifies.
                  boolean allowScroll = (dy > 0 && canScrollUp) ||
                      (dy < 0 && st.isNearPeak() && canScrollDown);
                  if (allowScroll) {
                      getBehavior().setDraggable(false);
                  }
                }
              }
            }
          }
        }
      }
      break;
    }
    case 1:
    case 3: {
      // Actions 1 and 3 (ACTION_UP, ACTION_CANCEL) are dispatched first and the sheet is made draggable after,
      // so the ending event still sees the value chosen during the move and the next gesture
      // starts with it true.
      boolean consumed = super.dispatchTouchEvent(ev);
      BottomSheetBehavior b2 = getBehavior();
      b2.setDraggable(true);
      return consumed;
    }
    }
    return super.dispatchTouchEvent(ev);
  }

  @Override
  public void setContentView(int layoutResID) {
    // All three overloads wrap the content with attachContent and pass the container to the base
    // class, so the window's content is always the sheet layout.
    super.setContentView(attachContent(null, layoutResID, null));
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(attachContent(view, 0, null));
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(attachContent(view, 0, params));
  }

  public void ensureSheet() {
    // A non-null container marks the sheet as built, so only the first call inflates the layout
    // and wires the behavior.
    if (container == null) {
      container = (FrameLayout) View.inflate(getContext(), R.layout.design_bottom_sheet_dialog, null);
      coordinator = container.findViewById(R.id.coordinator);
      sheetView = container.findViewById(R.id.design_bottom_sheet);
      BottomSheetBehavior b = BottomSheetBehavior.from(sheetView);
      behavior = b;
      SheetCallback cb = behaviorCallback;
      // addBottomSheetCallback keeps behaviorCallback from being added twice.
      b.addBottomSheetCallback(cb);
      // Applies any setCancelable that ran before the sheet existed, since setCancelable only sets
      // the field while behavior is null.
      b.setHideable(cancelable);
      edgeHelper = new androidx.emoji2.text.ObjectTriple(b, sheetView);
    }
  }

  public BottomSheetBehavior getBehavior() {
    if (behavior == null) {
      // Lets callers reach the behavior before any content is set, by building the sheet on
      // demand.
      ensureSheet();
    }
    return behavior;
  }

  public FrameLayout attachContent(View content, int layoutResID, ViewGroup.LayoutParams params) {
    ensureSheet();
    CoordinatorLayout root = container.findViewById(R.id.coordinator);
    if (layoutResID != 0 && content == null) {
      // A layout id is inflated only when no view was passed; inflating against root with
      // attachToRoot false gives it the coordinator's layout params without adding it there.
      content = getLayoutInflater().inflate(layoutResID, root, false);
    }

    if (edgeToEdge) {
      ViewCompat.setOnApplyWindowInsetsListener(container, new InsetsListener(4, this));
    }

    // Earlier content is removed, so a second setContentView replaces the views instead of
    // stacking them.
    sheetView.removeAllViews();
    if (params == null) {
      sheetView.addView(content);
    } else {
      sheetView.addView(content, params);
    }

    // These listeners are set again on every attach; each setter replaces the earlier listener
    // rather than adding one.
    root.findViewById(R.id.touch_outside).setOnClickListener(new OutsideClickListener(4, this));
    ViewCompat.setAccessibilityDelegate(sheetView, new SheetAccessibilityDelegate(this, 2));
    sheetView.setOnTouchListener(new TouchConsumer(1));
    return container;
  }

  @Override
  public void setCancelable(boolean flag) {
    super.setCancelable(flag);
    // Work happens only when the flag really changes. The behavior and helper are updated only if
    // they already exist; otherwise ensureSheet and onAttachedToWindow pick up cancelable later.
    if (cancelable != flag) {
      cancelable = flag;
      BottomSheetBehavior b = behavior;
      if (b != null) b.setHideable(flag);

      if (getWindow() != null) {
        androidx.emoji2.text.ObjectTriple helper = edgeHelper;
        if (helper != null) {
          View sheet = (View) helper.third;
          SheetHelper sheetHelper = (SheetHelper) helper.first;
          // A cancelable sheet attaches the helper's b to its d with config c, and a
          // non-cancelable one detaches it; onAttachedToWindow repeats the same logic.
          if (cancelable) {
            if (sheetHelper != null) sheetHelper.attach((SheetConfig) helper.second, sheet, false);
          } else if (sheetHelper != null) sheetHelper.detach(sheet);
        }
      }
    }
  }

  @Override
  public void setCanceledOnTouchOutside(boolean cancel) {
    super.setCanceledOnTouchOutside(cancel);
    // Turning touch-outside cancel on also sets cancelable to true; turning it off leaves
    // cancelable unchanged.
    if (cancel && !cancelable) {
        cancelable = true;
    }
    touchOutsideCancel = cancel;
    canceledOnTouchOutside = true;
  }

  @Override
  public void onStart() {
    super.onStart();
    BottomSheetBehavior b = behavior;
    // Runs only when the behavior already exists and is hidden, setting it to collapsed.
    if (b != null && b.getState() == BottomSheetBehavior.STATE_HIDDEN) b.setState(BottomSheetBehavior.STATE_COLLAPSED);
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    Window w = getWindow();
    if (w != null) {
      boolean shouldEnableEdgeToEdge = edgeToEdge;
      // Edge-to-edge is used only if the theme enables it and the navigation bar colour is not
      // fully opaque; an alpha of 255 turns it off.
      shouldEnableEdgeToEdge = shouldEnableEdgeToEdge && android.graphics.Color.alpha(w.getNavigationBarColor()) < 255;

      // fitsSystemWindows is set to the inverse of that choice; container and coordinator are
      // still null if no content has been set.
      if (container != null) container.setFitsSystemWindows(!shouldEnableEdgeToEdge);
      if (coordinator != null) coordinator.setFitsSystemWindows(!shouldEnableEdgeToEdge);
      WindowCompat.setDecorFitsSystemWindows(w, !shouldEnableEdgeToEdge);
      if (edgeToEdgeHelper != null) edgeToEdgeHelper.setWindow(w);
    }
    if (edgeHelper != null) {
      View sheet = (View) edgeHelper.third;
      SheetHelper sheetHelper = (SheetHelper) edgeHelper.first;
      if (cancelable) {
        if (sheetHelper != null) sheetHelper.attach((SheetConfig) edgeHelper.second, sheet, false);
      } else if (sheetHelper != null) sheetHelper.detach(sheet);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Window w = getWindow();
    if (w != null) {
      // The window gets a transparent status bar, draws its own system bar backgrounds and fills
      // the screen, so the sheet layout controls the area behind the bars.
      w.setStatusBarColor(android.graphics.Color.TRANSPARENT);
      w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      w.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }
  }

  @Override
  public void onDetachedFromWindow() {
    // Undoes the attach work: the helper's window is cleared and the sheet helper is detached
    // whatever cancelable is.
    if (edgeToEdgeHelper != null) edgeToEdgeHelper.setWindow(null);
    if (edgeHelper != null) {
      SheetHelper sheetHelper = (SheetHelper) edgeHelper.first;
      if (sheetHelper != null) sheetHelper.detach((View) edgeHelper.third);
    }
  }
}
