/*
 * Decodes an id and two values from a MessageBuffer, with the layout chosen by nullability. Value
 * 1 reads a list, skips a byte block and reads a counted list of booleans; any other value
 * reads two strings.
 */
package app.bridge;

import java.io.Serializable;

import kotlin.collections.EmptyList;

public final class ValueDecoder {
	public long id;
	public Object value;
	public Serializable payload;

	public ValueDecoder(MessageBuffer buffer, int nullability) {
		switch (nullability) {
			case 1: 
				this.id = 0;
				this.value = EmptyList.INSTANCE;
				this.payload = new boolean[0];
				this.id = buffer.readLong();
				this.value = buffer.readList();
				buffer.readBytes();
				// The count is capped at the bytes left (data.length minus pos) and floored at 0,
				// so a count of 10 with 6 bytes left reads 6 flags and a negative count reads
				// none.
				int readCount = (int) buffer.readCount();
				int maxLength = buffer.data.length - buffer.pos;
				int finalSize = Math.min(readCount, maxLength);
				if (finalSize < 0) {
					finalSize = 0;
				}
				boolean[] flags = new boolean[finalSize];
				for (int index = 0; index < finalSize; ++index) {
					flags[index] = buffer.readBoolean();
				}
				this.payload = flags;
				break;
			default:
				this.id = 0;
				this.value = "";
				this.payload = "";
				this.id = buffer.readLong();
				this.value = buffer.readString();
				this.payload = buffer.readString();
		}
	}
}
