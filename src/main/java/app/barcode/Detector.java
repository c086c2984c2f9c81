/*
 * Finds an Aztec symbol with zxing's detector and gives it as a Detection.
 */
package app.barcode;

import com.google.zxing.NotFoundException;
import com.google.zxing.aztec.AztecDetectorResult;
import com.google.zxing.common.BitMatrix;

public final class Detector {
    public final com.google.zxing.aztec.detector.Detector detector;

    public Detector(BitMatrix image) {
        this.detector = new com.google.zxing.aztec.detector.Detector(image);
    }

    public Detection detect(boolean mirror) throws NotFoundException {
        AztecDetectorResult r = detector.detect(mirror);
        return new Detection(r.getBits(), r.getPoints(), r.isCompact(), r.getNbDatablocks(), r.getNbLayers());
    }
}
