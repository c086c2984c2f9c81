/*
 * Stores the terms of one LinearEquation as a singly linked list kept in ascending variable-id
 * order, laid out in three parallel arrays: variables holds ids, coefficients the values and
 * nextIndex the link to the next slot, starting at head. Slots are handed out by tail, which
 * advances through the arrays until it reaches the end and sets wrapped. After that, free slots
 * marked with id -1 are reused, or the arrays double. Each added or removed term also updates the
 * variable's usage count and row membership, and index-based reads walk the list from head.
 */
package app.solver;

import androidx.emoji2.text.ObjectTriple;

import app.nearby.NativeBridge;

import java.util.Arrays;

public final class LinearRow {
   public final LinearEquation owner;
   /**
    * Number of live terms; every walk stops after this many steps even if the links continue.
    */
   public int size;
   public int capacity;
   public int[] variables;
   public int[] nextIndex;
   public float[] coefficients;
   /**
    * First slot of the list, or -1 when the row is empty.
    */
   public int head;
   /**
    * Last slot handed out in order; once wrapped it instead points at a slot that remove freed, or
    * at the last array slot.
    */
   public int tail;
   /**
    * Its d array maps a variable id to its SolverVariable.
    */
   public final ObjectTriple cache;
   /**
    * True once tail has reached the end of the arrays, so new terms must look for free slots.
    */
   public boolean wrapped;

   public LinearRow(LinearEquation owner, ObjectTriple cache) {
      super();
      this.owner = owner;
      this.cache = cache;
      this.size = 0;
      this.capacity = 8;
      this.variables = new int[this.capacity];
      this.nextIndex = new int[this.capacity];
      this.coefficients = new float[this.capacity];
      this.head = -1;
      this.tail = -1;
      this.wrapped = false;
   }

   public final int getSize() {
      return this.size;
   }

   /**
    * Returns the variable at the given position in id order, or null past the end; for example,
    * with ids 2, 5 and 9, index 1 gives the variable with id 5.
    */
   public final SolverVariable getVariable(int index) {
      int current = this.head;

      for(int count = 0; current != -1 && count < this.size; ++count) {
         if (count == index) {
            return ((SolverVariable[])this.cache.third)[this.variables[current]];
         }

         current = this.nextIndex[current];
      }

      return null;
   }

   public final float getCoefficientAt(int index) {
      int current = this.head;

      for(int count = 0; current != -1 && count < this.size; ++count) {
         if (count == index) {
            return this.coefficients[current];
         }

         current = this.nextIndex[current];
      }

      return 0.0F;
   }

   public final void addVariable(SolverVariable variable, float value, boolean removeFromRow) {
      // Values within 0.001 of zero are ignored, so adding 0.0005 never creates a term.
      if (!(value > -0.001F) || !(value < 0.001F)) {
         LinearEquation eq = this.owner;
         // An empty row always starts at slot 0; after clear, tail is -1 and moves to 0 with it.
         if (this.head == -1) {
            this.head = 0;
            this.coefficients[this.head] = value;
            this.variables[this.head] = variable.id;
            this.nextIndex[this.head] = -1;
            ++variable.usageInRowCount;
            variable.addToRow(eq);
            ++this.size;
            if (!this.wrapped) {
               ++this.tail;
               if (this.tail >= this.variables.length) {
                  this.wrapped = true;
                  this.tail = this.variables.length - 1;
               }
            }
         } else {
            int prev = -1;
            int count = 0;

            // One pass both finds an existing term and records prev, the last slot whose id is
            // smaller, which is where a new term would be linked in.
            for(int current = this.head; current != -1 && count < this.size; ++count) {
               int id = this.variables[current];
               if (id == variable.id) {
                  float sum = this.coefficients[current] + value;
                  // values this close to zero count as zero
                  if (sum > -0.001F && sum < 0.001F) {
                     sum = 0.0F;
                  }

                  this.coefficients[current] = sum;
                  // A term that cancels out is unlinked; for example, 0.5 plus -0.4995 gives
                  // 0.0005, which snaps to 0 and drops the term.
                  if (sum == 0.0F) {
                     if (current == this.head) {
                        this.head = this.nextIndex[current];
                     } else {
                        this.nextIndex[prev] = this.nextIndex[current];
                     }

                     if (removeFromRow) {
                        variable.removeFromRow(eq);
                     }

                     if (this.wrapped) {
                        this.tail = current;
                     }

                     --variable.usageInRowCount;
                     --this.size;
                  }

                  return;
               }

               if (id < variable.id) {
                  prev = current;
               }

               current = this.nextIndex[current];
            }

            // Picks a slot: tail+1 while not wrapped; when wrapped, tail if remove freed it (id
            // -1), otherwise past the end to trigger the scan or growth below.
            int idx = this.tail;
            if (this.wrapped) {
               if (this.variables[idx] != -1) {
                  idx = this.variables.length;
               }
            } else {
               idx = this.tail + 1;
            }

            // reuse a free slot before growing the arrays
            if (idx >= this.variables.length && this.size < this.variables.length) {
               for(int i = 0; i < this.variables.length; ++i) {
                  if (this.variables[i] == -1) {
                     idx = i;
                     break;
                  }
               }
            }

            // Growth doubles capacity and places the term at the first new slot; for example, with
            // 8 slots full it goes to slot 8 of 16, and tail, set to 7 here, is advanced to 8
            // below.
            if (idx >= this.variables.length) {
               idx = this.variables.length;
               this.capacity *= 2;
               this.wrapped = false;
               this.tail = idx - 1;
               this.coefficients = Arrays.copyOf(this.coefficients, this.capacity);
               this.variables = Arrays.copyOf(this.variables, this.capacity);
               this.nextIndex = Arrays.copyOf(this.nextIndex, this.capacity);
            }

            this.variables[idx] = variable.id;
            this.coefficients[idx] = value;
            // Linking after prev keeps ids ascending; with no smaller id, the term becomes the new
            // head.
            if (prev != -1) {
               this.nextIndex[idx] = this.nextIndex[prev];
               this.nextIndex[prev] = idx;
            } else {
               this.nextIndex[idx] = this.head;
               this.head = idx;
            }

            ++variable.usageInRowCount;
            variable.addToRow(eq);
            ++this.size;
            if (!this.wrapped) {
               ++this.tail;
            }

            // Reaching the end of the arrays switches to wrapped mode, with tail pinned on the
            // last slot.
            if (this.tail >= this.variables.length) {
               this.wrapped = true;
               this.tail = this.variables.length - 1;
            }
         }
      }
   }

   /**
    * Looks up a coefficient by variable id and returns 0 when the variable is absent, the same as
    * a zero coefficient.
    */
   public final float getCoefficient(SolverVariable variable) {
      int index = this.head;
      int count = 0;

      while(true) {
         if (index == -1 || count >= this.size) {
            break;
         }

         if (this.variables[index] == variable.id) {
            return this.coefficients[index];
         }

         index = this.nextIndex[index];
         ++count;
      }

      return 0.0F;
   }

   /**
    * Unlike addVariable, put overwrites an existing coefficient instead of adding to it. A value
    * of exactly 0 removes the term, and any other value, however small, is stored.
    */
   public final void put(SolverVariable variable, float value) {
      if (value == 0.0F) {
         this.remove(variable, true);
      } else {
         LinearEquation eq = this.owner;
         if (this.head == -1) {
            this.head = 0;
            this.coefficients[this.head] = value;
            this.variables[this.head] = variable.id;
            this.nextIndex[this.head] = -1;
            ++variable.usageInRowCount;
            variable.addToRow(eq);
            ++this.size;
            if (!this.wrapped) {
               ++this.tail;
               if (this.tail >= this.variables.length) {
                  this.wrapped = true;
                  this.tail = this.variables.length - 1;
               }
            }
         } else {
            int prev = -1;
            int count = 0;

            for(int current = this.head; current != -1 && count < this.size; ++count) {
               int id = this.variables[current];
               if (id == variable.id) {
                  this.coefficients[current] = value;
                  return;
               }

               if (id < variable.id) {
                  prev = current;
               }

               current = this.nextIndex[current];
            }

            int insertAt = this.tail;
            if (this.wrapped) {
               if (this.variables[insertAt] != -1) {
                  insertAt = this.variables.length;
               }
            } else {
               insertAt = this.tail + 1;
            }

            // reuse a free slot before growing the arrays
            if (insertAt >= this.variables.length && this.size < this.variables.length) {
               for(int i = 0; i < this.variables.length; ++i) {
                  if (this.variables[i] == -1) {
                     insertAt = i;
                     break;
                  }
               }
            }

            if (insertAt >= this.variables.length) {
               insertAt = this.variables.length;
               this.capacity *= 2;
               this.wrapped = false;
               this.tail = insertAt - 1;
               this.coefficients = Arrays.copyOf(this.coefficients, this.capacity);
               this.variables = Arrays.copyOf(this.variables, this.capacity);
               this.nextIndex = Arrays.copyOf(this.nextIndex, this.capacity);
            }

            this.variables[insertAt] = variable.id;
            this.coefficients[insertAt] = value;
            if (prev != -1) {
               this.nextIndex[insertAt] = this.nextIndex[prev];
               this.nextIndex[prev] = insertAt;
            } else {
               this.nextIndex[insertAt] = this.head;
               this.head = insertAt;
            }

            ++variable.usageInRowCount;
            variable.addToRow(eq);
            ++this.size;
            if (!this.wrapped) {
               ++this.tail;
            }

            // A full row also counts as wrapped, so the next insert grows the arrays unless a slot
            // is freed first.
            if (this.size >= this.variables.length) {
               this.wrapped = true;
            }

            if (this.tail >= this.variables.length) {
               this.wrapped = true;
               this.tail = this.variables.length - 1;
            }

         }
      }
   }

   /**
    * Unlinks the term, marks its slot free with id -1 and returns its coefficient, or 0 when the
    * variable is absent. When wrapped, the freed slot becomes tail so the next insert reuses it.
    */
   public final float remove(SolverVariable variable, boolean removeFromVariable) {
      int current = this.head;
      if (current != -1) {
         int count = 0;
         int previous = -1;

         while(current != -1 && count < this.size) {
            if (this.variables[current] == variable.id) {
               if (current == this.head) {
                  this.head = this.nextIndex[current];
               } else {
                  this.nextIndex[previous] = this.nextIndex[current];
               }

               if (removeFromVariable) {
                  // removeFromVariable controls only whether the variable drops this row; its
                  // usage count is decremented either way.
                  variable.removeFromRow(this.owner);
               }

               --variable.usageInRowCount;
               --this.size;
               this.variables[current] = -1;
               if (this.wrapped) {
                  this.tail = current;
               }

               return this.coefficients[current];
            }

            int next = this.nextIndex[current];
            ++count;
            previous = current;
            current = next;
         }
      }

      return 0.0F;
   }

   @Override
   public final String toString() {
      int current = this.head;
      String result = "";

      for(int count = 0; current != -1 && count < this.size; ++count) {
         // Each term prints as " -> coefficient : variable".
         result = NativeBridge.concat(result, " -> ") + this.coefficients[current] + " : ";
         result = result + ((SolverVariable[])this.cache.third)[this.variables[current]];
         current = this.nextIndex[current];
      }

      return result;
   }

   /**
    * Detaches this row from every listed variable, then resets the list. The arrays keep their
    * contents, but with head -1 and size 0 nothing in them is reachable.
    */
   public final void clear() {
      int current = this.head;

      for(int count = 0; current != -1 && count < this.size; ++count) {
         SolverVariable variable = ((SolverVariable[])this.cache.third)[this.variables[current]];
         if (variable != null) {
            variable.removeFromRow(this.owner);
         }

         current = this.nextIndex[current];
      }

      this.head = -1;
      this.tail = -1;
      this.wrapped = false;
      this.size = 0;
   }
}
