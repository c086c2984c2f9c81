/*
 * Shared direction heuristics. The two first-strong variants use the same DirectionalityTable
 * instance and differ only in their boolean, while LTR and RTL carry no algorithm.
 */
package text;

import heuristic.DirectionHeuristic;

public abstract class TextDirectionHeuristics {

    public static final DirectionHeuristic FIRSTSTRONG_LTR;
    public static final DirectionHeuristic FIRSTSTRONG_RTL;
    public static final DirectionHeuristic LTR = new DirectionHeuristic(null, false);
    public static final DirectionHeuristic RTL = new DirectionHeuristic(null, true);

    static {
        DirectionalityTable algorithm;
        FIRSTSTRONG_LTR = new DirectionHeuristic(algorithm = DirectionalityTable.INSTANCE, false);
        FIRSTSTRONG_RTL = new DirectionHeuristic(algorithm, true);
    }
}
