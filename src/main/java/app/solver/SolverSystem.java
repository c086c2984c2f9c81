/*
 * The linear solver's system as its rows reach it: it creates error variables and learns when a
 * reduction left a row empty.
 */
package app.solver;

import java.util.ArrayList;

public final class SolverSystem {
    public boolean emptyRowFound;
    public final ArrayList<SolverVariable> variables = new ArrayList<>();

    public final SolverVariable createErrorVariable(int strength) {
        SolverVariable variable = new SolverVariable();
        variable.id = variables.size();
        variable.type = 4;
        variables.add(variable);
        return variable;
    }
}
