/*
 * Abstract AppSettings subtype, paired by AccessibilityAction with its move-window entry.
 */
package core.accessibility;

import settings.AppSettings;

public abstract class MoveWindowAction extends AppSettings {
}
