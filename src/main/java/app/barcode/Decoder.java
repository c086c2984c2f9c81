/*
 * Decodes a Detection with zxing's Aztec decoder.
 */
package app.barcode;

import com.google.zxing.FormatException;
import com.google.zxing.aztec.AztecDetectorResult;
import com.google.zxing.common.DecoderResult;

/**
 * Runs zxing's Aztec decoder on a Detection instead of zxing's own detector result type.
 */
public final class Decoder {
    public DecoderResult decode(Detection d) throws FormatException {
        // Each call builds a new zxing decoder, and a FormatException from it reaches the caller
        // unchanged.
        return new com.google.zxing.aztec.decoder.Decoder().decode(
            new AztecDetectorResult(d.source, d.points, d.mirrored, d.rows, d.columns));
    }
}
