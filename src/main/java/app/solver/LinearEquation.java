/*
 * Represents one row of a linear solver, read as subject = constant + sum of coefficient times
 * variable, with the terms held in a LinearRow; with no subject, the left side is 0. Rows are
 * built by the inequality builders and addError, and setSubject reshapes a row to solve for a
 * chosen variable. substitute and removeVariable reduce a row by replacing defined or final-valued
 * variables. A reduction that leaves no terms sets finished and flags the SolverSystem through
 * emptyRowFound.
 */
package app.solver;

import androidx.emoji2.text.ObjectTriple;

import app.nearby.NativeBridge;

import java.util.ArrayList;

public class LinearEquation {
   public final LinearRow linearRow;
   public SolverVariable variable;
   public float constant;
   public final ArrayList constraints;
   /**
    * Set once a reduction leaves no terms; nothing in this class resets it.
    */
   public boolean finished;

   public LinearEquation(ObjectTriple cache) {
      super();
      this.variable = null;
      this.constant = 0.0F;
      this.constraints = new ArrayList();
      this.finished = false;
      this.linearRow = new LinearRow(this, cache);
   }

   public boolean isEmpty() {
      return this.variable == null && this.constant == 0.0F && this.linearRow.getSize() == 0;
   }

   /**
    * Returns the variable with the most negative coefficient among those of type 3 or 4, skipping
    * ids flagged in hint and the skip variable, or null when none qualifies. For example,
    * coefficients -1 and -3 on eligible variables pick the one with -3. Each step walks the row
    * from its head, so the scan is quadratic in the row size.
    */
   public final SolverVariable findPivotCandidate(boolean[] hint, SolverVariable skip) {
      int count = this.linearRow.getSize();
      float min = 0.0F;
      SolverVariable pivot = null;

      for(int i = 0; i < count; ++i) {
         float coefficient = this.linearRow.getCoefficientAt(i);
         if (coefficient < 0.0F) {
            SolverVariable candidate = this.linearRow.getVariable(i);
            if ((hint == null || !hint[candidate.id]) && candidate != skip) {
               int type = candidate.type;
               if ((type == 3 || type == 4) && coefficient < min) {
                  min = coefficient;
                  pivot = candidate;
               }
            }
         }
      }

      return pivot;
   }

   public SolverVariable pickPivot(boolean[] exclude) {
      return this.findPivotCandidate(exclude, (SolverVariable)null);
   }

   /**
    * Solves the row for variable: the old subject moves to the right side with -1, the variable's
    * term is removed, and everything is divided by the negated coefficient. For example, 0 = 4 +
    * 2v - x gives coeff -2, so v = -2 + 0.5x.
    */
   public final void setSubject(SolverVariable variable) {
      SolverVariable old = this.variable;
      if (old != null) {
         this.linearRow.put(this.variable, -1.0F);
         // The old subject is no longer defined by this row.
         old.definitionId = -1;
         this.variable = null;
      }

      float coeff = this.linearRow.remove(variable, true) * -1.0F;
      this.variable = variable;
      // A negated coefficient of exactly 1 needs no division.
      if (coeff != 1.0F) {
         this.constant /= coeff;
         int count = 0;

         for(int current = this.linearRow.head; current != -1 && count < this.linearRow.size; ++count) {
            LinearRow col = this.linearRow;
            col.coefficients[current] /= coeff;
            current = this.linearRow.nextIndex[current];
         }

      }
   }

   /**
    * Replaces equation's subject in this row with its definition, scaled by that subject's
    * coefficient here; for example, a = 1 + 3b with b = 2 + x becomes a = 7 + 3x. A row without
    * that variable sees coefficient 0, so nothing is added and the constant is unchanged.
    */
   public void substitute(SolverSystem system, LinearEquation equation, boolean removeFromVariable) {
      LinearRow row = this.linearRow;
      float coeff = row.getCoefficient(equation.variable);
      this.linearRow.remove(equation.variable, removeFromVariable);
      LinearRow other = equation.linearRow;
      int otherSize = other.getSize();

      for(int i = 0; i < otherSize; ++i) {
         SolverVariable otherVariable = other.getVariable(i);
         float otherCoefficient = other.getCoefficient(otherVariable) * coeff;
         // addVariable merges terms already present and drops any that cancel to near zero.
         this.linearRow.addVariable(otherVariable, otherCoefficient, removeFromVariable);
      }

      this.constant = equation.constant * coeff + this.constant;
      if (removeFromVariable) {
         equation.variable.removeFromRow(this);
      }

      if (this.variable != null && this.linearRow.getSize() == 0) {
         this.finished = true;
         system.emptyRowFound = true;
      }

   }

   /**
    * Adds two error variables of the given strength, one with +1 and one with -1.
    */
   public final void addError(SolverSystem system, int strength) {
      SolverVariable error = system.createErrorVariable(strength);
      this.linearRow.put(error, 1.0F);
      error = system.createErrorVariable(strength);
      this.linearRow.put(error, -1.0F);
   }

   /**
    * Builds 0 = |margin| - a + b + slack, or the same with every term's sign flipped when margin
    * is negative. For margin 5 this reads a = 5 + b + slack, and for -5 it reads a = b + slack -
    * 5, so a non-negative slack keeps a at or above b + margin.
    */
   public final void createRowGreaterThan(SolverVariable variableA, SolverVariable variableB, SolverVariable slack, int margin) {
      boolean isRight = false;
      if (margin != 0) {
         if (margin < 0) {
            isRight = true;
            margin = margin * -1;
         }

         this.constant = (float)margin;
      }

      if (!isRight) {
         this.linearRow.put(variableA, -1.0F);
         this.linearRow.put(variableB, 1.0F);
         this.linearRow.put(slack, 1.0F);
      } else {
         this.linearRow.put(variableA, 1.0F);
         this.linearRow.put(variableB, -1.0F);
         this.linearRow.put(slack, -1.0F);
      }

   }

   /**
    * Same as createRowGreaterThan but with the slack's sign reversed: margin 5 gives a = 5 + b -
    * slack, so a non-negative slack keeps a at or below b + margin.
    */
   public final void createRowLowerThan(SolverVariable variableA, SolverVariable variableB, SolverVariable slack, int margin) {
      boolean isRight = false;
      if (margin != 0) {
         if (margin < 0) {
            isRight = true;
            margin = margin * -1;
         }

         this.constant = (float)margin;
      }

      if (!isRight) {
         this.linearRow.put(variableA, -1.0F);
         this.linearRow.put(variableB, 1.0F);
         this.linearRow.put(slack, -1.0F);
      } else {
         this.linearRow.put(variableA, 1.0F);
         this.linearRow.put(variableB, -1.0F);
         this.linearRow.put(slack, 1.0F);
      }

   }

   /**
    * Only a variable with a final value is removed: its coefficient times computedValue is folded
    * into the constant, so 2 times 3.5 adds 7. Other variables leave the row unchanged.
    */
   public final void removeVariable(SolverSystem system, SolverVariable variable, boolean removeFromVariable) {
      if (variable.isFinalValue) {
         float v = this.linearRow.getCoefficient(variable);
         this.constant = variable.computedValue * v + this.constant;
         this.linearRow.remove(variable, removeFromVariable);
         if (removeFromVariable) {
            variable.removeFromRow(this);
         }

         if (this.linearRow.getSize() == 0) {
            this.finished = true;
            system.emptyRowFound = true;
         }

      }
   }

   @Override
   public String toString() {
      // Formats as "x = 3.0 + 2.0 y - z": a leading negative term gets "- ", coefficients of 1 are
      // omitted, and "0.0" is written when the right side is empty.
      String result = NativeBridge.concat(this.variable == null ? "0" : "" + this.variable, " = ");
      boolean hasTerms;
      if (this.constant != 0.0F) {
         result = result + this.constant;
         hasTerms = true;
      } else {
         hasTerms = false;
      }

      int count = this.linearRow.getSize();

      for(int i = 0; i < count; ++i) {
         SolverVariable term = this.linearRow.getVariable(i);
         if (term != null) {
            float coefficient = this.linearRow.getCoefficientAt(i);
            if (coefficient != 0.0F) {
               String variableName = term.toString();
               if (!hasTerms) {
                  if (coefficient < 0.0F) {
                     result = NativeBridge.concat(result, "- ");
                     coefficient *= -1.0F;
                  }
               } else if (coefficient > 0.0F) {
                  result = NativeBridge.concat(result, " + ");
               } else {
                  result = NativeBridge.concat(result, " - ");
                  coefficient *= -1.0F;
               }

               if (coefficient == 1.0F) {
                  result = NativeBridge.concat(result, variableName);
               } else {
                  result = result + coefficient + " " + variableName;
               }

               hasTerms = true;
            }
         }
      }

      return !hasTerms ? NativeBridge.concat(result, "0.0") : result;
   }
}
