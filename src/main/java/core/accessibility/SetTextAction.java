/*
 * Abstract AppSettings subtype, paired by AccessibilityAction with action type 131072.
 */
package core.accessibility;

import androidx.core.view.accessibility.AccessibilityViewCommand.CommandArguments;

public abstract class SetTextAction extends CommandArguments {
}
