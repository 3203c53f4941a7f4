package barcode;

/**
 * Replacement for ZXing core's ResultPoint: a point of a read, in the decoded source's pixels.
 */
public final class BarcodePoint {

    public final float x;
    public final float y;

    public BarcodePoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
