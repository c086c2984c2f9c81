/*
 * The release build's name for Material's straight edge.
 */
package h2;

import com.google.android.material.shape.EdgeTreatment;

public final class f extends EdgeTreatment {
    public f(int kind) {
    }
}
