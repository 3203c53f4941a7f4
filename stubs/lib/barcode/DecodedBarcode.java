package barcode;

/**
 * Replacement for ZXing core's Result with writable fields: the text, the format code
 * (BarcodeFormat ordinal + 1) and the points (entries may be null).
 */
public final class DecodedBarcode {

    public String text;
    public int format;
    public BarcodePoint[] points;
}
