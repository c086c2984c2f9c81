/*
 * Waits for the result of an activity that MyGoActivity started for it.
 */
package callback;

import android.content.Intent;

public interface Callback {
    void onResult(int resultCode, Intent data);
}
