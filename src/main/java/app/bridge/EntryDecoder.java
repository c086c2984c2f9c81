/*
 * Decodes a key, a size and a value from a MessageBuffer. Nullability 1 reads the value as a
 * string and any other value reads it as a list, so callers must check the runtime type of value.
 */
package app.bridge;

import kotlin.collections.EmptyList;

public final class EntryDecoder {
	public long key;
	public long size;
	public Object value;

	public EntryDecoder(MessageBuffer buffer, int nullability) {
		switch (nullability) {
			case 1: 
				this.key = 0;
				this.size = 0;
				this.value = "";
				this.key = buffer.readLong();
				this.size = buffer.readLong();
				this.value = buffer.readString();
				break;
			default:
				this.key = 0;
				this.size = 0;
				this.value = EmptyList.INSTANCE;
				this.key = buffer.readLong();
				this.size = buffer.readLong();
				this.value = buffer.readList();
		}
	}
}
