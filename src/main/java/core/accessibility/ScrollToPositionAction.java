/*
 * Abstract AppSettings subtype, paired by AccessibilityAction with its scroll-to-position entry.
 */
package core.accessibility;

import settings.AppSettings;

public abstract class ScrollToPositionAction extends AppSettings {
}
