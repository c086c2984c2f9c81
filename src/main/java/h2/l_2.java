/*
 * The release build's name for Material's square corner.
 */
package h2;

import com.google.android.material.shape.CornerTreatment;

public final class l_2 extends CornerTreatment {
}
