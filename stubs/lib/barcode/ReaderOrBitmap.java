package barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Binarizer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement for two ZXing core classes under one name: built with 10 it is a reader
 * (MultiFormatReader, kept in payload once configured), built with 11 and a binarizer it is a
 * bitmap (BinaryBitmap, built into payload on first use; null payload drops it). Core decodes.
 */
public final class ReaderOrBitmap {

    public final Binarizer binarizer;
    public Object payload;

    public ReaderOrBitmap(int kind) {
        this(kind, null);
    }

    public ReaderOrBitmap(int kind, Binarizer binarizer) {
        this.binarizer = binarizer;
    }

    /** Sets the reader's hints (null: all formats); ScanHint keys become DecodeHintType ones. */
    public void configure(Map hints) {
        Map<DecodeHintType, Object> zxingHints = null;
        if (hints != null) {
            zxingHints = new EnumMap<>(DecodeHintType.class);
            List<BarcodeFormat> formats = new ArrayList<>();
            for (int code : (int[]) hints.get(ScanHint.BARCODE_TYPE)) {
                if (code >= 1 && code <= BarcodeFormat.values().length) {
                    formats.add(BarcodeFormat.values()[code - 1]);
                } else if (code == 30) {
                    // Code 30 is no core format: the fallback for UPC-A, the same format read harder.
                    formats.add(BarcodeFormat.UPC_A);
                    zxingHints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
                }
            }
            zxingHints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
            Object callback = hints.get(ScanHint.NEED_RESULT_POINT_CALLBACK);
            if (callback instanceof ResultPointCallback)
                zxingHints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, callback);
        }
        MultiFormatReader reader = payload == null ? new MultiFormatReader() : (MultiFormatReader) payload;
        reader.setHints(zxingHints);
        payload = reader;
    }

    public DecodedBarcode decode(ReaderOrBitmap bitmap) throws NoBarcodeException {
        if (bitmap.payload == null)
            bitmap.payload = new BinaryBitmap(bitmap.binarizer);
        Result result;
        try {
            result = ((MultiFormatReader) payload).decodeWithState((BinaryBitmap) bitmap.payload);
        } catch (NotFoundException e) {
            throw NoBarcodeException.getInstance();
        }
        DecodedBarcode read = new DecodedBarcode();
        read.text = result.getText();
        read.format = result.getBarcodeFormat().ordinal() + 1;
        ResultPoint[] points = result.getResultPoints();
        if (points != null) {
            read.points = new BarcodePoint[points.length];
            for (int i = 0; i < points.length; i++)
                if (points[i] != null)
                    read.points[i] = new BarcodePoint(points[i].getX(), points[i].getY());
        }
        return read;
    }

    public void reset() {
        if (payload != null)
            ((MultiFormatReader) payload).reset();
    }
}
