/*
 * Abstract AppSettings subtype, paired by AccessibilityAction with types 1024 and 2048.
 */
package core.accessibility;

import androidx.core.view.accessibility.AccessibilityViewCommand.CommandArguments;

public abstract class GranularityMovementAction extends CommandArguments {
}
