/*
 * Holds the state of one sheet: the fixed setup passed in (anchor, host, detent values, fit and
 * skip flags, peek height) and mutable fields that other code updates, such as index into values.
 * The constructor computes maxValue once, so isNearPeak can compare the value at index with the
 * largest value without scanning the array again.
 */
package app.bridge;

import androidx.core.graphics.Insets;

import kotlin.collections.MapsKt;

public final class SheetState {
  public final boolean fitToContents;
  public final boolean skipCollapsed;
  public final double peekHeight;
  public final double maxValue;
  public boolean locked;
  public boolean expanded;
  public Insets pendingState;

  public OverlayDialog sheet;
  public Insets currentState;
  public Object data;
  public int index;
  public int[] indices;

  public SheetState(HostView anchor, PageHost host, double[] values,
                    boolean fitToContents, boolean skipCollapsed, double peekHeight) {
    this.anchor = anchor;
    this.host = host;
    this.values = values;
    this.fitToContents = fitToContents;
    this.skipCollapsed = skipCollapsed;
    this.peekHeight = peekHeight;
    // pendingState and currentState are separate fields but both start on the same EMPTY value
    // until one of them is reassigned.
    this.pendingState = this.currentState = Insets.NONE;
    this.data = MapsKt.emptyMap();
    this.indices = new int[0];
    // Largest entry of values, or 1.0 when there are none.
    Double maximum;
    // Example: values {0.3, 0.9, 0.6} gives maxValue 0.9, while an empty array leaves maximum null
    // and so takes the 1.0 fallback.
    if (values.length == 0) {
      maximum = null;
    } else {
      double max = values[0];
      for (int idx = 1; idx < values.length; idx++) {
        max = Math.max(max, values[idx]);
      }
      maximum = max;
    }
    this.maxValue = maximum != null ? maximum : 1.0;
  }

  public final HostView anchor;
  public final double[] values;
  public final PageHost host;

  // True when the value at the current index (or the maximum if out of range) is within 0.005 of the maximum.
  public boolean isNearPeak() {
    Double v = index >= 0 && index < values.length ? values[index] : null;
    // Example with maxValue 0.9: a value of 0.896 passes because 0.896 >= 0.895, but 0.89 fails.
    return (v != null ? v : maxValue) >= maxValue - 0.005;
  }

}
