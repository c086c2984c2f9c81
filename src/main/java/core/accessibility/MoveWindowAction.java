/*
 * Abstract AppSettings subtype, paired by AccessibilityAction with its move-window entry.
 */
package core.accessibility;

import androidx.core.view.accessibility.AccessibilityViewCommand.CommandArguments;

public abstract class MoveWindowAction extends CommandArguments {
}
