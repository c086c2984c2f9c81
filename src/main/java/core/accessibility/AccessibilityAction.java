/*
 * Wraps a platform AccessibilityNodeInfo.AccessibilityAction with a numeric type, an optional
 * argument class and an optional ViewFilter. The static block builds one wrapper per standard
 * action and keeps a few of them as named constants. Equality, hashing and getId all defer to the
 * wrapped platform object. Some actions are newer than the running SDK, so their table row passes
 * a null platform object. The five-argument constructor then builds a fresh platform action from
 * the resource id, so every wrapper ends up holding a non-null action.
 */
package core.accessibility;

import android.os.Build;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat;
import android.view.accessibility.AccessibilityNodeInfo;

public final class AccessibilityAction {
   public static final AccessibilityAction ACTION_CLICK;
   public static final AccessibilityAction ACTION_SCROLL_FORWARD;
   public static final AccessibilityAction ACTION_SCROLL_BACKWARD;
   public static final AccessibilityAction ACTION_EXPAND;
   public static final AccessibilityAction ACTION_COLLAPSE;
   public static final AccessibilityAction ACTION_DISMISS;
   public static final AccessibilityAction ACTION_SCROLL_UP;
   public static final AccessibilityAction ACTION_SCROLL_DOWN;
   /**
    * For the int-only constructors this is the platform action id, for example 16 for
    * ACTION_CLICK. Rows built with the five-argument constructor pass an android.R.id resource id
    * instead.
    */
   public final int actionType;
   /**
    * getId and toString cast this to AccessibilityNodeInfo.AccessibilityAction, so a caller must
    * pass that type or null.
    */
   public final Object action;
   /**
    * Class paired with the action's arguments, such as SetTextAction for type 131072, or null when
    * no class is paired.
    */
   public final Class actionClass;
   /**
    * Stored as given and may be null; nothing in this class reads it.
    */
   public final ViewFilter filter;

   static {
      // Every row is built even when no named field keeps it. Each number is handed to the
      // platform constructor as the action id, and some rows also carry an argument class.
      new AccessibilityAction(1);
      new AccessibilityAction(2);
      new AccessibilityAction(4);
      new AccessibilityAction(8);
      ACTION_CLICK = new AccessibilityAction(16);
      new AccessibilityAction(32);
      new AccessibilityAction(64);
      new AccessibilityAction(128);
      new AccessibilityAction(256, TextMovementAction.class);
      new AccessibilityAction(512, TextMovementAction.class);
      new AccessibilityAction(1024, GranularityMovementAction.class);
      new AccessibilityAction(2048, GranularityMovementAction.class);
      ACTION_SCROLL_FORWARD = new AccessibilityAction(4096);
      ACTION_SCROLL_BACKWARD = new AccessibilityAction(8192);
      new AccessibilityAction(16384);
      new AccessibilityAction(32768);
      new AccessibilityAction(65536);
      new AccessibilityAction(131072, SetTextAction.class);
      ACTION_EXPAND = new AccessibilityAction(262144);
      ACTION_COLLAPSE = new AccessibilityAction(524288);
      ACTION_DISMISS = new AccessibilityAction(1048576);
      new AccessibilityAction(2097152, SetSelectionAction.class);
      // From this row on, the framework action object is passed in directly, with its android.R.id
      // resource id as the type and no label or filter.
      new AccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_ON_SCREEN, android.R.id.accessibilityActionShowOnScreen, (CharSequence)null, (ViewFilter)null, (Class)null);
      new AccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_TO_POSITION, android.R.id.accessibilityActionScrollToPosition, (CharSequence)null, (ViewFilter)null, ScrollToPositionAction.class);
      ACTION_SCROLL_UP = new AccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_UP, android.R.id.accessibilityActionScrollUp, (CharSequence)null, (ViewFilter)null, (Class)null);
      new AccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_LEFT, android.R.id.accessibilityActionScrollLeft, (CharSequence)null, (ViewFilter)null, (Class)null);
      ACTION_SCROLL_DOWN = new AccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_DOWN, android.R.id.accessibilityActionScrollDown, (CharSequence)null, (ViewFilter)null, (Class)null);
      new AccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_RIGHT, android.R.id.accessibilityActionScrollRight, (CharSequence)null, (ViewFilter)null, (Class)null);
      // Below SDK 29 the ternary yields null, so the constructor makes a new platform action from
      // the resource id with a null label. The later SDK 28, 30, 32, 33 and 34 gates fall back the
      // same way.
      new AccessibilityAction(Build.VERSION.SDK_INT >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_UP : null, android.R.id.accessibilityActionPageUp, (CharSequence)null, (ViewFilter)null, (Class)null);
      new AccessibilityAction(Build.VERSION.SDK_INT >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_DOWN : null, android.R.id.accessibilityActionPageDown, (CharSequence)null, (ViewFilter)null, (Class)null);
      new AccessibilityAction(Build.VERSION.SDK_INT >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_LEFT : null, android.R.id.accessibilityActionPageLeft, (CharSequence)null, (ViewFilter)null, (Class)null);
      new AccessibilityAction(Build.VERSION.SDK_INT >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_RIGHT : null, android.R.id.accessibilityActionPageRight, (CharSequence)null, (ViewFilter)null, (Class)null);
      new AccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CONTEXT_CLICK, android.R.id.accessibilityActionContextClick, (CharSequence)null, (ViewFilter)null, (Class)null);
      new AccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SET_PROGRESS, android.R.id.accessibilityActionSetProgress, (CharSequence)null, (ViewFilter)null, SetProgressAction.class);
      new AccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_MOVE_WINDOW, android.R.id.accessibilityActionMoveWindow, (CharSequence)null, (ViewFilter)null, MoveWindowAction.class);
      new AccessibilityAction(Build.VERSION.SDK_INT >= 28 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TOOLTIP : null, android.R.id.accessibilityActionShowTooltip, (CharSequence)null, (ViewFilter)null, (Class)null);
      new AccessibilityAction(Build.VERSION.SDK_INT >= 28 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_HIDE_TOOLTIP : null, android.R.id.accessibilityActionHideTooltip, (CharSequence)null, (ViewFilter)null, (Class)null);
      new AccessibilityAction(Build.VERSION.SDK_INT >= 30 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PRESS_AND_HOLD : null, android.R.id.accessibilityActionPressAndHold, (CharSequence)null, (ViewFilter)null, (Class)null);
      new AccessibilityAction(Build.VERSION.SDK_INT >= 30 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_IME_ENTER : null, android.R.id.accessibilityActionImeEnter, (CharSequence)null, (ViewFilter)null, (Class)null);
      new AccessibilityAction(Build.VERSION.SDK_INT >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_START : null, android.R.id.accessibilityActionDragStart, (CharSequence)null, (ViewFilter)null, (Class)null);
      new AccessibilityAction(Build.VERSION.SDK_INT >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_DROP : null, android.R.id.accessibilityActionDragDrop, (CharSequence)null, (ViewFilter)null, (Class)null);
      new AccessibilityAction(Build.VERSION.SDK_INT >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_CANCEL : null, android.R.id.accessibilityActionDragCancel, (CharSequence)null, (ViewFilter)null, (Class)null);
      new AccessibilityAction(Build.VERSION.SDK_INT >= 33 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TEXT_SUGGESTIONS : null, android.R.id.accessibilityActionShowTextSuggestions, (CharSequence)null, (ViewFilter)null, (Class)null);
      new AccessibilityAction(Build.VERSION.SDK_INT >= 34 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_IN_DIRECTION : null, android.R.id.accessibilityActionScrollInDirection, (CharSequence)null, (ViewFilter)null, (Class)null);
   }

   /**
    * For the int-only constructors this returns the type passed in. For the table rows it returns
    * the framework constant's id, or the resource id where the SDK gate fell back.
    */
   public int getId() {
      return ((AccessibilityNodeInfo.AccessibilityAction)this.action).getId();
   }

   /**
    * Builds a fresh platform action with this id and no label, filter or argument class.
    */
   public AccessibilityAction(int actionType) {
      this((Object)null, actionType, (CharSequence)null, (ViewFilter)null, (Class)null);
   }

   public AccessibilityAction(int actionType, Class actionClass) {
      this((Object)null, actionType, (CharSequence)null, (ViewFilter)null, actionClass);
   }

   /**
    * Only the platform actions are compared; type, argument class and filter are ignored. Two
    * wrappers that differ only in argument class are therefore equal.
    */
   public boolean equals(Object other) {
      if(other == null) {
         return false;
      } else if(!(other instanceof AccessibilityAction)) {
         return false;
      } else {
         AccessibilityAction that = (AccessibilityAction)other;
         if(this.action == null) {
            if(that.action != null) {
               return false;
            }
         } else if(!this.action.equals(that.action)) {
            return false;
         }

         return true;
      }
   }

   /**
    * Hashes only the platform action, to agree with equals; the zero case covers a null action,
    * which the constructor never leaves.
    */
   public int hashCode() {
      int hash;
      if(this.action != null) {
         hash = this.action.hashCode();
      } else {
         hash = 0;
      }

      return hash;
   }

   /**
    * An unknown type prints the platform action's label when it has one. An unlabelled unknown
    * type still prints ACTION_UNKNOWN.
    */
   public String toString() {
      StringBuilder builder = new StringBuilder("AccessibilityActionCompat: ");
      String name = new AccessibilityActionCompat(this.actionType, null).toString().substring(27);
      if(name.equals("ACTION_UNKNOWN")) {
         AccessibilityNodeInfo.AccessibilityAction platformAction = (AccessibilityNodeInfo.AccessibilityAction)this.action;
         if(platformAction.getLabel() != null) {
            name = platformAction.getLabel().toString();
         }
      }

      builder.append(name);
      return builder.toString();
   }

   /**
    * Keeps a non-null action as given; otherwise builds one from actionType and label. The
    * int-only constructors and the SDK-gated rows get their action this way.
    */
   public AccessibilityAction(Object action, int actionType, CharSequence label, ViewFilter filter, Class actionClass) {
      this.actionType = actionType;
      this.filter = filter;
      if(action == null) {
         this.action = new AccessibilityNodeInfo.AccessibilityAction(actionType, label);
      } else {
         this.action = action;
      }

      this.actionClass = actionClass;
   }
}
