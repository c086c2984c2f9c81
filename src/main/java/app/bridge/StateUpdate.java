/*
 * Update record read from a MessageBuffer: size, then ok before flag, then the list, which
 * replaces Kotlin's shared empty list.
 */
package app.bridge;

import java.util.List;

import kotlin.collections.EmptyList;

public final class StateUpdate {

    public boolean flag = false;

    public long size = 0;

    public boolean ok = false;

    public List<String> items = EmptyList.INSTANCE;

    public StateUpdate(MessageBuffer buffer) {
        super();
        this.size = buffer.readLong();
        this.ok = buffer.readBoolean();
        this.flag = buffer.readBoolean();
        this.items = buffer.readList();
    }
}
