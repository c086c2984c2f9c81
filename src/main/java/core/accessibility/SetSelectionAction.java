/*
 * Abstract AppSettings subtype, paired by AccessibilityAction with action type 2097152.
 */
package core.accessibility;

import androidx.core.view.accessibility.AccessibilityViewCommand.CommandArguments;

public abstract class SetSelectionAction extends CommandArguments {
}
