/*
 * Decodes a stamp and two lists from a MessageBuffer in stream order: a long, then three lists, of
 * which the middle one is read and dropped.
 */
package app.bridge;

import java.util.List;

import kotlin.collections.EmptyList;

public final class DataBlock {
  public long stamp;
  public List first;
  public List second;

  public DataBlock(MessageBuffer m) {
    this.stamp = 0L;
    this.first = EmptyList.INSTANCE;
    this.second = EmptyList.INSTANCE;

    this.stamp = m.readLong();

    this.first = m.readList();

    // The middle list must still be read so the next read starts at the third list.
    m.readList();

    this.second = m.readList();
  }
}
