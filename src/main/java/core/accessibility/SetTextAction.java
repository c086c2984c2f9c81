/*
 * Abstract AppSettings subtype, paired by AccessibilityAction with action type 131072.
 */
package core.accessibility;

import settings.AppSettings;

public abstract class SetTextAction extends AppSettings {
}
