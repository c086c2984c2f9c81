/*
 * Hands a sheet's back gestures (API 33 and up) to its behavior while attached, through
 * Material's back orchestrator.
 */
package b2;

import android.view.View;

import com.google.android.material.motion.MaterialBackOrchestrator;

public final class SheetHelper {
    public MaterialBackOrchestrator orchestrator;

    public void attach(SheetConfig config, View sheet, boolean priorityOverlay) {
        if (orchestrator == null) {
            orchestrator = new MaterialBackOrchestrator(config.handler, sheet);
        }
        if (priorityOverlay) {
            orchestrator.startListeningForBackCallbacksWithPriorityOverlay();
        } else {
            orchestrator.startListeningForBackCallbacks();
        }
    }

    public void detach(View sheet) {
        if (orchestrator != null) {
            orchestrator.stopListeningForBackCallbacks();
        }
    }
}
