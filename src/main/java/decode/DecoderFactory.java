/*
 * The scanner's decoder factory: decodes only the formats set in formats.
 */
package decode;

import com.google.zxing.DecodeHintType;
import com.journeyapps.barcodescanner.Decoder;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import java.util.Collection;
import java.util.Map;

public final class DecoderFactory implements com.journeyapps.barcodescanner.DecoderFactory {
    public final int kind;
    /**
     * Read on every createDecoder call, so it must be set before the scanner asks for a decoder.
     */
    public Collection formats;

    public DecoderFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Decoder createDecoder(Map<DecodeHintType, ?> hints) {
        // Builds a fresh default factory from the current formats each time and passes the hints
        // through as given.
        return new DefaultDecoderFactory(formats).createDecoder(hints);
    }
}
