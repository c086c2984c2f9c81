/*
 * One variable of the linear solver: its id, how many rows use it, its final value once known,
 * and the rows that hold it.
 */
package app.solver;

import java.util.ArrayList;

public final class SolverVariable {
    public int id = -1;
    public int definitionId = -1;
    public int type;
    public int usageInRowCount;
    public boolean isFinalValue;
    public float computedValue;
    public final ArrayList<LinearEquation> rows = new ArrayList<>();

    public final void addToRow(LinearEquation row) {
        if (!rows.contains(row)) rows.add(row);
    }

    public final void removeFromRow(LinearEquation row) {
        rows.remove(row);
    }
}
