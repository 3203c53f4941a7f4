package barcode;

import com.google.zxing.LuminanceSource;

/**
 * Replacement for a ZXing core luminance source: the crop turned 90° counter-clockwise, so that
 * row readers see a barcode held upright (the decoder names it "rotated").
 */
public final class TransformedSource extends LuminanceSource {

    private final byte[] matrix;

    public TransformedSource(YuvSource source) {
        super(source.height, source.width);
        int w = source.width;
        int h = source.height;
        byte[] in = source.getMatrix();
        matrix = new byte[w * h];
        for (int y = 0; y < w; y++)
            for (int x = 0; x < h; x++)
                matrix[y * h + x] = in[x * w + (w - 1 - y)];
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        int width = getWidth();
        if (row == null || row.length < width)
            row = new byte[width];
        System.arraycopy(matrix, y * width, row, 0, width);
        return row;
    }

    @Override
    public byte[] getMatrix() {
        return matrix;
    }
}
