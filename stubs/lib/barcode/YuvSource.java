/*
 * Unlike core's PlanarYUVLuminanceSource, this source cannot be cropped, since isCropSupported
 * stays false and crop throws, and it is never mirrored.
 */
package barcode;

import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;

/**
 * Replacement for ZXing core's PlanarYUVLuminanceSource with public fields: the Y plane of an
 * NV21 frame, cropped. Core's class does the work.
 */
public final class YuvSource extends LuminanceSource {

    public final byte[] yuvData;
    public final int dataWidth;
    public final int left;
    public final int top;
    public final int width;
    public final int height;
    private final PlanarYUVLuminanceSource source;

    public YuvSource(byte[] yuvData, int dataWidth, int dataHeight, int left, int top, int width, int height) {
        super(width, height);
        this.source = new PlanarYUVLuminanceSource(yuvData, dataWidth, dataHeight, left, top, width, height, false);
        this.yuvData = yuvData;
        this.dataWidth = dataWidth;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        return source.getRow(y, row);
    }

    @Override
    public byte[] getMatrix() {
        return source.getMatrix();
    }
}
