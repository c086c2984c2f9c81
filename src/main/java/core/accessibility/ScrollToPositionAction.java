/*
 * Abstract AppSettings subtype, paired by AccessibilityAction with its scroll-to-position entry.
 */
package core.accessibility;

import androidx.core.view.accessibility.AccessibilityViewCommand.CommandArguments;

public abstract class ScrollToPositionAction extends CommandArguments {
}
