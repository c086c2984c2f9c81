/*
 * Decodes an Aztec symbol by running one Detector over the image's black matrix, first with
 * detect(false) and, only if that yields no result, with detect(true). Each Detection goes to a
 * new Decoder. The points from the pass that succeeded go to an optional result-point callback
 * taken from the hints. They are then wrapped in a Result with the decoded text, raw bytes and any
 * byte-segment or error-correction metadata. The reader keeps no state between calls.
 */
package app.barcode;

import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.DecoderResult;

public final class AztecReader implements Reader {
    @Override
    public Result decode(BinaryBitmap image, Map hints) throws NotFoundException, FormatException {
        // First-pass failures are held rather than thrown, so the second pass still runs; at most
        // one of the two is set.
        FormatException format = null;
        NotFoundException notFound = null;
        Detector flowStateMachine = new Detector(image.getBlackMatrix());
        DecoderResult decoded = null;
        ResultPoint[] ref = null;
        try {
            Detection detect = flowStateMachine.detect(false);
            ref = detect.points;
            decoded = new Decoder().decode(detect);
        } catch (NotFoundException nfe) {
            notFound = nfe;
        } catch (FormatException fe) {
            format = fe;
        }
        // retry with the mirrored detection
        if (decoded == null) {
            try {
                Detection detect = flowStateMachine.detect(true);
                ref = detect.points;
                decoded = new Decoder().decode(detect);
            } catch (NotFoundException | FormatException e) {
                // When both passes fail, the first pass's error wins, with not-found checked
                // before format; the second pass's own error is thrown only if the first pass left
                // none.
                if (notFound != null) throw notFound;
                if (format != null) throw format;
                throw e;
            }
        }
        if (hints != null) {
            ResultPointCallback cb = (ResultPointCallback) hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
            if (cb != null) {
                for (ResultPoint point : ref) {
                    cb.foundPossibleResultPoint(point);
                }
            }
        }
        Result result = new Result(decoded.getText(), decoded.getRawBytes(), ref, BarcodeFormat.AZTEC, 0);
        if (decoded.getByteSegments() != null) {
            result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, decoded.getByteSegments());
        }
        if (decoded.getECLevel() != null) {
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, decoded.getECLevel());
        }
        return result;
    }

    @Override
    public Result decode(BinaryBitmap image) throws NotFoundException, FormatException {
        return decode(image, null);
    }

    @Override
    public void reset() {
    }

}
