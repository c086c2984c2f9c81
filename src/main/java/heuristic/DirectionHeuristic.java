/*
 * A text direction heuristic: with an algorithm, its answer decides and the default breaks ties;
 * without one, the default is the answer.
 */
package heuristic;

import text.DirectionalityTable;

public final class DirectionHeuristic {
    public final DirectionalityTable algorithm;
    public final boolean defaultIsRtl;

    public DirectionHeuristic(DirectionalityTable algorithm, boolean defaultIsRtl) {
        this.algorithm = algorithm;
        this.defaultIsRtl = defaultIsRtl;
    }

    public boolean isRtl(CharSequence cs, int count) {
        if (algorithm == null) {
            return defaultIsRtl;
        }
        switch (algorithm.checkRtl(cs, 0, count)) {
            case 0:
                return true;
            case 1:
                return false;
            default:
                return defaultIsRtl;
        }
    }
}
