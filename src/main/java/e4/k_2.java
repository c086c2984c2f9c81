/*
 * The release build's name for the iterator of a file tree walk (e4.d_2): children before their
 * folder.
 */
package e4;

import java.util.Iterator;

public final class k_2 implements Iterator {
    public final Iterator files;

    public k_2(d_2 tree, byte unused) {
        this.files = tree.walk.iterator();
    }

    @Override
    public boolean hasNext() { return files.hasNext(); }

    @Override
    public Object next() { return files.next(); }
}
