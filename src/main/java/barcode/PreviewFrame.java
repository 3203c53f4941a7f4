package barcode;

import android.graphics.Rect;

/**
 * One camera preview frame handed to the decoder: the NV21 bytes, the frame's size and the scan
 * frame in preview coordinates.
 */
public final class PreviewFrame {

    public byte[] data;
    public int width;
    public int height;
    public Rect cropRect;

    /** Throws unless data holds the whole Y plane of width × height. */
    public void ensureValid() {
        if (data == null || data.length < width * height)
            throw new IllegalStateException("preview frame holds no " + width + "x" + height + " Y plane");
    }
}
