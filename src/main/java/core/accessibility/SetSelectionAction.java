/*
 * Abstract AppSettings subtype, paired by AccessibilityAction with action type 2097152.
 */
package core.accessibility;

import settings.AppSettings;

public abstract class SetSelectionAction extends AppSettings {
}
