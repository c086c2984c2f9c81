/*
 * Decodes a window-options request from a MessageBuffer in stream order: the view's id, then three
 * lists, the menu's titles, one that is read and dropped, and the icons.
 */
package app.bridge;

import java.util.List;

import kotlin.collections.EmptyList;

public final class DataBlock {
  public long viewId;
  public List titles;
  public List icons;

  public DataBlock(MessageBuffer m) {
    this.viewId = 0L;
    this.titles = EmptyList.INSTANCE;
    this.icons = EmptyList.INSTANCE;

    this.viewId = m.readLong();

    this.titles = m.readList();

    // The middle list must still be read so the next read starts at the third list.
    m.readList();

    this.icons = m.readList();
  }
}
