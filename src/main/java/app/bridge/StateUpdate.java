/*
 * An openFilePicker request read from a MessageBuffer: the reply id, then ok before directory,
 * then the file extensions, which replace Kotlin's shared empty list.
 */
package app.bridge;

import java.util.List;

import kotlin.collections.EmptyList;

public final class StateUpdate {

    public boolean directory = false;

    public long id = 0;

    public boolean ok = false;

    public List<String> types = EmptyList.INSTANCE;

    public StateUpdate(MessageBuffer buffer) {
        super();
        this.id = buffer.readLong();
        this.ok = buffer.readBoolean();
        this.directory = buffer.readBoolean();
        this.types = buffer.readList();
    }
}
