/*
 * Abstract AppSettings subtype, paired by AccessibilityAction with its set-progress entry.
 */
package core.accessibility;

import settings.AppSettings;

public abstract class SetProgressAction extends AppSettings {
}
