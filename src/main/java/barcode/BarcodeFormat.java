/*
 * The barcode formats the scanner asks for, under the release build's name.
 */
package barcode;

public final class BarcodeFormat {
    public static final com.google.zxing.BarcodeFormat QR_CODE = com.google.zxing.BarcodeFormat.QR_CODE;
}
