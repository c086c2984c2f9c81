/*
 * Abstract AppSettings subtype, paired by AccessibilityAction with types 1024 and 2048.
 */
package core.accessibility;

import settings.AppSettings;

public abstract class GranularityMovementAction extends AppSettings {
}
