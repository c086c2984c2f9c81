/*
 * Single-method test on a View; AccessibilityAction stores one but never calls it.
 */
package core.accessibility;

import android.view.View;

public interface ViewFilter {
   boolean matches(View view);
}
