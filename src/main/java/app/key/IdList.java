/*
 * Key that copies a list of items when built and bases equality, hashing and printing on those
 * items alone; the type field plays no part in any of them.
 */
package app.key;

import java.util.ArrayList;

public final class IdList {
    public final ArrayList items;
    public final int type;

    public IdList(ArrayList arrayList, int i) {
        this.items = new ArrayList(arrayList);
        this.type = i;
    }

    public final boolean equals(Object obj) {
        if (obj instanceof IdList) {
            IdList idList = (IdList) obj;
            if (this.items.equals(idList.items)) {
                return true;
            }
        }
        return false;
    }

    public final int hashCode() {
        return this.items.hashCode() ^ Boolean.FALSE.hashCode();
    }

    public final String toString() {
        return "{ " + this.items + " }";
    }
}
