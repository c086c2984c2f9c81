/*
 * Abstract AppSettings subtype, paired by AccessibilityAction with types 256 and 512.
 */
package core.accessibility;

import settings.AppSettings;

public abstract class TextMovementAction extends AppSettings {
}
