/*
 * Abstract AppSettings subtype, paired by AccessibilityAction with types 256 and 512.
 */
package core.accessibility;

import androidx.core.view.accessibility.AccessibilityViewCommand.CommandArguments;

public abstract class TextMovementAction extends CommandArguments {
}
