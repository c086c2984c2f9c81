/*
 * Serves virtual accessibility nodes in one of two modes, chosen by the constructor. Kind 0
 * forwards node lookup, focus search and actions to an AccessibilityNodeProviderCompat. Kind 1
 * serves a NativeTextInputView whose nodes come from native code. There, a type-61 request fetches
 * the node records, which are parsed into VirtualNodeInfo entries and cached on inputView.nodes.
 * The host node (id -1) lists every cached entry as a child, and each child is built from its class
 * type, flag bits and action bits. inputView.lastEventId holds accessibility focus; node building
 * reads it and performAction updates it, and click and scroll actions go to native code as type-62
 * events.
 */
package core.accessibility;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import app.bridge.NativeTextInputView;
import app.bridge.VirtualNodeInfo;
import app.nearby.NativeBridge;
import app.bridge.MessageBuffer;
import compat.NodeInfoHelper;

import dev.mygo.MyGoNative;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeProviderCompat;

public final class NodeProviderAdapter extends AccessibilityNodeProvider {
   /**
    * 0 for the AccessibilityNodeProviderCompat mode, 1 for the NativeTextInputView mode. Only the
    * constructors set it, and every override switches on it.
    */
   public final int kind;
   /**
    * Cast by each method according to kind, so kind and source must always be set together.
    */
   public final Object source;

   /**
    * Kind 0 adds no extra data; any other kind uses the platform default.
    */
   public void addExtraDataToAccessibilityNodeInfo(int virtualViewId, AccessibilityNodeInfo info, String extraDataKey, Bundle arguments) {
      switch(this.kind) {
      case 0:
         ((AccessibilityNodeProviderCompat)this.source).getClass();
         return;
      default:
         super.addExtraDataToAccessibilityNodeInfo(virtualViewId, info, extraDataKey, arguments);
      }
   }

   public AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
      switch(this.kind) {
      case 0:
         // A missing node yields null; otherwise the node's platform info is returned.
         AccessibilityNodeInfoCompat node = ((AccessibilityNodeProviderCompat)this.source).createAccessibilityNodeInfo(virtualViewId);
         AccessibilityNodeInfo result;
         if(node == null) {
            result = null;
         } else {
            result = node.unwrap();
         }
         return result;
      default:
         NativeTextInputView inputView = (NativeTextInputView)this.source;
         View hostView = inputView.textView;
         List nodes = inputView.nodes;
         // A null list means the records have not been fetched yet. Once parsing succeeds, later
         // calls reuse the cached list.
         if(nodes == null) {
            MessageBuffer request = new MessageBuffer();
            // Request layout: message type 61, then the view id.
            request.writeType(61L);
            request.writeLong(inputView.viewId);
            byte[] bytes = MyGoNative.event(request.toBytes(), Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper()));
            MessageBuffer reply;
            // A null reply leaves inputView.nodes unset and uses a fallback list, so the next call
            // asks native code again.
            if(bytes != null) {
               reply = new MessageBuffer(bytes);
            } else {
               reply = null;
            }

            if(reply != null) {
               // The node records sit in a nested byte block inside the reply.
               MessageBuffer reader = new MessageBuffer(reply.readBytes());
               ArrayList<VirtualNodeInfo> parsedNodes = new ArrayList<>();
               nodes = parsedNodes;
               // A zero id ends the list; entries without a role and without text are skipped.
               while(true) {
                  // Record field order: id, an unread long, class type, three strings, four
                  // doubles, flags, actions, then a trailing long. The reads must keep this order.
                  // The terminating record is read in full before its zero id is checked, so it
                  // must carry every field too.
                  long id = reader.readLong();
                  reader.readLong();
                  long classType = reader.readLong();
                  String text = reader.readString();
                  String secondaryText = reader.readString();
                  String tooltip = reader.readString();
                  double left = reader.readDouble();
                  double top = reader.readDouble();
                  double width = reader.readDouble();
                  double height = reader.readDouble();
                  long flags = reader.readLong();
                  long actions = reader.readLong();
                  VirtualNodeInfo parsed = new VirtualNodeInfo(id, classType, text, secondaryText, tooltip, left, top, width, height, flags, actions);
                  reader.readLong();
                  if(id == 0L) {
                     break;
                  }

                  // The tooltip is not checked, so a record with class type 0 and only a tooltip
                  // is still dropped.
                  if(classType == 0L && text.length() == 0 && secondaryText.length() == 0) {
                     continue;
                  }

                  parsedNodes.add(parsed);
               }

               inputView.nodes = parsedNodes;
            } else {
               nodes = EmptyList.INSTANCE;
            }
         }

         AccessibilityNodeInfo info;
         // Any id other than -1 is looked up among the cached records; -1 builds the host node.
         if(virtualViewId != -1) {
            Iterator iterator = nodes.iterator();
            VirtualNodeInfo match = null;
            while(iterator.hasNext()) {
               VirtualNodeInfo candidate = (VirtualNodeInfo)iterator.next();
               // Ids are compared after truncation to int, and the first record that matches wins.
               if((int)candidate.id == virtualViewId) {
                  match = candidate;
                  break;
               }
            }

            if(match == null) {
               return null;
            }

            String tooltip = match.tooltip;
            String text = match.text;
            long actions = match.actions;
            long flags = match.flags;
            String secondaryText = match.secondaryText;
            long classType = match.classType;
            info = AccessibilityNodeInfo.obtain(hostView, virtualViewId);
            info.setParent(hostView);
            info.setPackageName(inputView.context.getPackageName());
            String className;
            // Class types 2, 31, 40 and 18 map to Button; 4 to 10 map to specific widgets;
            // anything else maps to View. For example, class type 9 becomes EditText and takes the
            // editable branch below.
            if(classType != 2L && classType != 31L && classType != 40L && classType != 18L) {
               if(classType == 4L) {
                  className = "android.widget.CheckBox";
               } else if(classType == 5L) {
                  className = "android.widget.RadioButton";
               } else if(classType == 6L) {
                  className = "android.widget.Switch";
               } else if(classType == 7L) {
                  className = "android.widget.SeekBar";
               } else if(classType == 8L) {
                  className = "android.widget.ProgressBar";
               } else if(classType == 9L) {
                  className = "android.widget.EditText";
               } else if(classType == 10L) {
                  className = "android.widget.ImageView";
               } else {
                  className = "android.view.View";
               }
            } else {
               className = "android.widget.Button";
            }

            info.setClassName((CharSequence)className);
            // For edit fields, secondaryText is the current value and text is the hint. An empty
            // value sets no text and marks the hint as showing, and flag bit 128 marks a password.
            if(classType == 9L) {
               info.setEditable(true);
               String editText;
               if(secondaryText.length() == 0) {
                  editText = null;
               } else {
                  editText = secondaryText;
               }

               info.setText((CharSequence)editText);
               info.setHintText((CharSequence)text);
               boolean showingHint;
               if(secondaryText.length() == 0) {
                  showingHint = true;
               } else {
                  showingHint = false;
               }

               info.setShowingHintText(showingHint);
               boolean password;
               if((flags & 128L) != 0L) {
                  password = true;
               } else {
                  password = false;
               }

               info.setPassword(password);
            } else {
               // For other types, text is the label and a non-empty secondaryText becomes the
               // state description. Below SDK 30 the state description goes into the compat extras
               // key.
               String label;
               if(text.length() == 0) {
                  label = null;
               } else {
                  label = text;
               }

               info.setText((CharSequence)label);
               if(secondaryText.length() > 0) {
                  if(Build.VERSION.SDK_INT >= 30) {
                     NodeInfoHelper.setStateDescription(info, secondaryText);
                  } else {
                     info.getExtras().putCharSequence("androidx.view.accessibility.AccessibilityNodeInfoCompat.STATE_DESCRIPTION_KEY", secondaryText);
                  }
               }
            }

            if(tooltip.length() > 0) {
               if(Build.VERSION.SDK_INT >= 28) {
                  info.setTooltipText(tooltip);
               } else {
                  info.getExtras().putCharSequence("androidx.view.accessibility.AccessibilityNodeInfoCompat.TOOLTIP_TEXT_KEY", tooltip);
               }
            }

            double density = NativeTextInputView.getDensity();
            // Record coordinates are scaled by density, truncated, then shifted by the host's
            // screen position. For example, left 10, width 20 and density 2.5 give a left of 25
            // and a right of 75.
            Rect bounds = new Rect((int)(match.left * density), (int)(match.top * density), (int)((match.left + match.width) * density), (int)((match.top + match.height) * density));
            int[] location = new int[2];
            hostView.getLocationOnScreen(location);
            bounds.offset(location[0], location[1]);
            info.setBoundsInScreen(bounds);
            boolean state;
            // Flag bit 2 is inverted: when set, the node is reported disabled. Bit 4 marks it
            // checked.
            if((flags & 2L) == 0L) {
               state = true;
            } else {
               state = false;
            }

            info.setEnabled(state);
            if((flags & 4L) != 0L) {
               state = true;
            } else {
               state = false;
            }

            info.setChecked(state);
            // Linear search over class types 4, 5, 6 and 31. The index becomes -1 when nothing
            // matches, which makes the node non-checkable.
            long[] checkableTypes = new long[]{4L, 5L, 6L, 31L};
            int index = 0;

            while(true) {
               if(index >= 4) {
                  index = -1;
                  break;
               }

               if(classType == checkableTypes[index]) {
                  break;
               }

               ++index;
            }

            boolean flag;
            if(index >= 0) {
               flag = true;
            } else {
               flag = false;
            }

            info.setCheckable(flag);
            // Flag bit 16 marks the node selected.
            if((flags & 16L) != 0L) {
               flag = true;
            } else {
               flag = false;
            }

            info.setSelected(flag);
            boolean heading;
            // Only class type 43 is reported as a heading.
            if(classType == 43L) {
               heading = true;
            } else {
               heading = false;
            }

            if(Build.VERSION.SDK_INT >= 28) {
               info.setHeading(heading);
            } else {
               // Older platforms keep the heading state as bit 2 of the compat boolean properties.
               Bundle extras = info.getExtras();
               if(extras != null) {
                  int headingBit;
                  if(heading) {
                     headingBit = 2;
                  } else {
                     headingBit = 0;
                  }

                  // Masking with ~2 keeps the other compat boolean bits. For example, an existing
                  // value of 6 with heading false becomes 4.
                  extras.putInt("androidx.view.accessibility.AccessibilityNodeInfoCompat.BOOLEAN_PROPERTY_KEY", headingBit | extras.getInt("androidx.view.accessibility.AccessibilityNodeInfoCompat.BOOLEAN_PROPERTY_KEY", 0) & ~2);
               }
            }

            // Every child is reported as visible and focusable, whatever its flags.
            info.setVisibleToUser(true);
            info.setFocusable(true);
            boolean focused;
            // The node holding lastEventId is reported focused and offered clear-focus; every
            // other node is offered focus.
            if(inputView.lastEventId == virtualViewId) {
               focused = true;
            } else {
               focused = false;
            }

            info.setAccessibilityFocused(focused);
            AccessibilityNodeInfo.AccessibilityAction focusAction;
            if(inputView.lastEventId == virtualViewId) {
               focusAction = AccessibilityNodeInfo.AccessibilityAction.ACTION_CLEAR_ACCESSIBILITY_FOCUS;
            } else {
               focusAction = AccessibilityNodeInfo.AccessibilityAction.ACTION_ACCESSIBILITY_FOCUS;
            }

            info.addAction(focusAction);
            // Action bit 1 adds click and marks the node clickable; bit 4 adds scroll forward; bit
            // 8 adds scroll backward.
            if((actions & 1L) != 0L) {
               info.setClickable(true);
               info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
            }

            if((actions & 4L) != 0L) {
               info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD);
            }

            if((actions & 8L) != 0L) {
               info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_BACKWARD);
            }

            return info;
         }

         // The host view fills in its own node first; every cached record is then added as a
         // virtual child under its truncated id.
         info = AccessibilityNodeInfo.obtain(hostView);
         hostView.onInitializeAccessibilityNodeInfo(info);

         for(Iterator childIterator = nodes.iterator(); childIterator.hasNext(); ) {
            VirtualNodeInfo child = (VirtualNodeInfo)childIterator.next();
            info.addChild(hostView, (int)child.id);
         }

         return info;
      }
   }

   /**
    * Kind 0 returns null for text search; other kinds use the platform default.
    */
   public List findAccessibilityNodeInfosByText(String text, int virtualViewId) {
      switch(this.kind) {
      case 0:
         ((AccessibilityNodeProviderCompat)this.source).getClass();
         return null;
      default:
         return super.findAccessibilityNodeInfosByText(text, virtualViewId);
      }
   }

   public AccessibilityNodeInfo findFocus(int focusType) {
      switch(this.kind) {
      case 0:
         // The helper chooses the focused node; a missing one yields null.
         AccessibilityNodeInfoCompat node = ((AccessibilityNodeProviderCompat)this.source).findFocus(focusType);
         AccessibilityNodeInfo result;
         if(node == null) {
            result = null;
         } else {
            result = node.unwrap();
         }
         return result;
      default:
         return super.findFocus(focusType);
      }
   }

   public NodeProviderAdapter(AccessibilityNodeProviderCompat helper) {
      super();
      this.kind = 0;
      this.source = helper;
   }

   /**
    * Kind 0 hands the action to the helper. Kind 1 handles focus locally and sends only click
    * (16), scroll forward (4096) and scroll backward (8192) to native code. These numbers match
    * ACTION_CLICK, ACTION_SCROLL_FORWARD and ACTION_SCROLL_BACKWARD in AccessibilityAction.
    */
   public final boolean performAction(int virtualViewId, int action, Bundle arguments) {
      switch(this.kind) {
      case 0:
         return ((AccessibilityNodeProviderCompat)this.source).performAction(virtualViewId, action, arguments);
      default:
         NativeTextInputView inputView = (NativeTextInputView)this.source;
         String command;
         if(action != 16) {
            // 64 is the platform's accessibility-focus action. Re-focusing the node that already
            // has focus sends no events but still returns true.
            if(action == 64) {
               int previous = inputView.lastEventId;
               if(previous != virtualViewId) {
                  inputView.lastEventId = virtualViewId;
                  // -1 means no node had focus. Otherwise the old node's focus is cleared before
                  // the new node gets it.
                  if(previous != -1) {
                     NativeTextInputView.sendAccessibilityEvent(inputView, previous, AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED);
                  }

                  NativeTextInputView.sendAccessibilityEvent(inputView, virtualViewId, AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
               }

               return true;
            }

            // 128 clears focus only when this node holds it, and returns true either way.
            if(action == 128) {
               if(inputView.lastEventId == virtualViewId) {
                  inputView.lastEventId = -1;
                  NativeTextInputView.sendAccessibilityEvent(inputView, virtualViewId, AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED);
               }

               return true;
            }

            if(action == 4096) {
               command = "increment";
            } else if(action == 8192) {
               command = "decrement";
            } else {
               // Any other action is refused without contacting native code.
               return false;
            }
         } else {
            command = "press";
         }

         // Request layout: type 62 with the view id, then the node id and the command string. The
         // reply's boolean is the result, and a missing reply counts as failure.
         MessageBuffer request = NativeBridge.newEvent(62L, inputView.viewId);
         request.writeLong((long)virtualViewId);
         request.writeString(command);
         byte[] bytes = MyGoNative.event(request.toBytes(), Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper()));
         MessageBuffer reply;
         if(bytes != null) {
            reply = new MessageBuffer(bytes);
         } else {
            reply = null;
         }

         if(reply == null) {
            return false;
         } else {
            return reply.readBoolean();
         }
      }
   }

   public NodeProviderAdapter(NativeTextInputView inputView) {
      super();
      this.kind = 1;
      this.source = inputView;
   }
}
