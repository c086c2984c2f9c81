/*
 * Messages emitted while no listener is set are queued in a static list. setListener replays them
 * to the new listener under the same lock emit uses, so none are lost or reordered.
 */
package app.vpn;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/** Holds events until a listener is set, then hands them over in order. */
public final class EventBuffer {
    public static Function1 listener;
    public static final EventBuffer INSTANCE = new EventBuffer();
    public static final ArrayList pending = new ArrayList();

    public final synchronized void emit(String message) {
        Function1 current = listener;
        if (current != null) {
            current.invoke(message);
        } else {
            pending.add(message);
        }
    }

    public final synchronized void setListener(Function1 handshakeEvent) {
        listener = handshakeEvent;
        if (handshakeEvent != null) {
            ArrayList arrayList = pending;
            // The queue is cleared before replay from a copy. The lock is reentrant, so a listener
            // that calls emit during replay is handed that message directly.
            Iterable snapshot = CollectionsKt.toList(arrayList);
            arrayList.clear();
            Iterator it = snapshot.iterator();
            while (it.hasNext()) {
                handshakeEvent.invoke(it.next());
            }
        }
    }
}
