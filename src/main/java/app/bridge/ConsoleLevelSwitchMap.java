/*
 * Maps console message levels to case numbers for a switch: ERROR is 1, WARNING is 2 and every
 * other level is 0. Catching NoSuchFieldError lets the class load even if a level is missing at
 * runtime.
 */
package app.bridge;

import android.webkit.ConsoleMessage;

public abstract class ConsoleLevelSwitchMap {
    public static final int[] $SwitchMap$android$webkit$ConsoleMessage$MessageLevel;

    static {
        int[] levels = new int[ConsoleMessage.MessageLevel.values().length];
        try {
            levels[ConsoleMessage.MessageLevel.ERROR.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            levels[ConsoleMessage.MessageLevel.WARNING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$android$webkit$ConsoleMessage$MessageLevel = levels;
    }
}
