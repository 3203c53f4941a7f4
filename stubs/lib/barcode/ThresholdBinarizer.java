package barcode;

import com.google.zxing.Binarizer;
import com.google.zxing.LuminanceSource;
import com.google.zxing.common.BitArray;
import com.google.zxing.common.BitMatrix;

/**
 * Replacement for a ZXing core binarizer with a tunable global threshold: a pixel is black below
 * (mean luminance × thresholdFactor + thresholdOffset). recompute marks the cached matrix stale.
 */
public final class ThresholdBinarizer extends Binarizer {

    public float thresholdFactor = 1.0f;
    public float thresholdOffset;
    public boolean recompute = true;
    private BitMatrix matrix;

    public ThresholdBinarizer(LuminanceSource source) {
        super(source);
    }

    @Override
    public BitArray getBlackRow(int y, BitArray row) {
        return getBlackMatrix().getRow(y, row);
    }

    @Override
    public BitMatrix getBlackMatrix() {
        if (matrix == null || recompute) {
            LuminanceSource source = getLuminanceSource();
            int width = source.getWidth();
            int height = source.getHeight();
            byte[] pixels = source.getMatrix();
            long sum = 0;
            for (byte p : pixels)
                sum += p & 255;
            // The black point is the mean luminance scaled and shifted, not found from a histogram
            // as ZXing's global binarizer does. With factor 1, offset 0 and mean 120, pixels below
            // 120 turn black.
            float blackPoint = (float) sum / pixels.length * thresholdFactor + thresholdOffset;
            BitMatrix m = new BitMatrix(width, height);
            for (int y = 0; y < height; y++)
                for (int x = 0; x < width; x++)
                    if ((pixels[y * width + x] & 255) < blackPoint)
                        m.set(x, y);
            matrix = m;
            recompute = false;
        }
        return matrix;
    }

    @Override
    public Binarizer createBinarizer(LuminanceSource source) {
        ThresholdBinarizer copy = new ThresholdBinarizer(source);
        copy.thresholdFactor = thresholdFactor;
        copy.thresholdOffset = thresholdOffset;
        return copy;
    }
}
