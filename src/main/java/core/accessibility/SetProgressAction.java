/*
 * Abstract AppSettings subtype, paired by AccessibilityAction with its set-progress entry.
 */
package core.accessibility;

import androidx.core.view.accessibility.AccessibilityViewCommand.CommandArguments;

public abstract class SetProgressAction extends CommandArguments {
}
