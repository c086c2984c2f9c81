/*
 * Compares objects in one of two ways, picked by type. Type 0 orders AppInfo entries by name with
 * the Collator held in target. Any other type ranks button indices against the default and cancel indices of
 * the DialogRequest held in target.
 */
package app.vpn;

import java.text.Collator;
import java.util.Comparator;

import app.bridge.DialogRequest;

public final class SortComparator implements Comparator {
    public final int type;
    public final Object target;

    public SortComparator(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        Integer firstRank;
        int compareResult;
        switch (this.type) {
            case 0:
                return ((Collator) this.target).compare(((AppInfo) obj).name, ((AppInfo) obj2).name);
            default:
                // The default button sorts first, the cancel button last, everything else in between.
                int secondRank = 0;
                DialogRequest dialog = (DialogRequest) this.target;
                // Values are read as longs and compared with the long indices. Example with
                // defaultIndex 5 and cancelIndex 9: 5 ranks 0, 7 ranks 1 and 9 ranks 2, so 5 sorts
                // first and 9 last.
                long first = ((Number) obj).longValue();
                long cancelIndex = dialog.cancelIndex;
                long defaultIndex = dialog.defaultIndex;
                if (first != defaultIndex) {
                    firstRank = first == cancelIndex ? 2 : 1;
                } else {
                    firstRank = 0;
                }
                long second = ((Number) obj2).longValue();
                if (second != defaultIndex) {
                    secondRank = second == cancelIndex ? 2 : 1;
                }
                Integer secondRankBoxed = secondRank;
                // Both ranks are always set, so this just compares them. Equal ranks return 0, so
                // middle values are not ordered among themselves.
                return (firstRank == null || secondRankBoxed == null || (compareResult = ((Comparable) firstRank).compareTo(secondRankBoxed)) == 0) ? 0 : compareResult;
        }
    }
}
