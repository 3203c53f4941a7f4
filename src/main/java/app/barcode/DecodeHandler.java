/*
 * Decodes camera preview frames and answers each with a read or a miss. A frame message crops the
 * frame's luma into a YuvSource, binarizes it and tries the main reader. If that misses and a
 * fallback reader exists, the fallback tries the same source, then a TransformedSource, first with
 * its starting threshold values and then with factors 0.45, 0.55 and 0.65. A successful reply also
 * carries a half-size grayscale thumbnail. The thread then sleeps so each frame takes about 300 ms
 * in total. A quit message clears running and stops the looper, and after that every message is
 * ignored.
 */
package app.barcode;

import barcode.NoBarcodeException;
import barcode.PreviewFrame;
import barcode.ReaderOrBitmap;
import barcode.ScanFailureException;
import barcode.ScanHint;
import barcode.ThresholdBinarizer;
import barcode.TransformedSource;
import barcode.YuvSource;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.client.android.CaptureActivity;

import java.util.EnumMap;

/**
 * Runs on the decode thread. Each frame message is decoded and answered with a read or a miss to
 * the activity's handler field captureHandler.
 */
public final class DecodeHandler extends Handler {

    public final CaptureActivity activity;
    /**
     * Once this is false, handleMessage does nothing for any message.
     */
    public boolean running = true;
    public final ReaderOrBitmap multiReader;
    /**
     * Stays null unless the requested types include format 15. If that format appears more than
     * once, each occurrence builds a new reader and the last one is kept.
     */
    public ReaderOrBitmap fallbackReader;

    public DecodeHandler(CaptureActivity activity, 
                         EnumMap hints) {
        ReaderOrBitmap reader = new ReaderOrBitmap(10);
        this.multiReader = reader;
        reader.configure(hints);
        this.activity = activity;

        // The hints must hold an int array under BARCODE_TYPE, or this loop fails.
        int[] types = (int[]) hints.get(ScanHint.BARCODE_TYPE);
        for (int format : types) {
            // Format 15 gets an extra reader limited to type 30.
            if (format == 15) {
                EnumMap fallbackHints = new EnumMap(ScanHint.class);
                fallbackHints.put(ScanHint.BARCODE_TYPE, new int[]{30});
                // The point-callback hint is passed through, so fallback reads also report result
                // points.
                fallbackHints.put(ScanHint.NEED_RESULT_POINT_CALLBACK, hints.get(ScanHint.NEED_RESULT_POINT_CALLBACK));

                ReaderOrBitmap fallback = new ReaderOrBitmap(10);
                this.fallbackReader = fallback;
                fallback.configure(fallbackHints);
            }
        }
    }

    @Override
    public final void handleMessage(Message message) {
        CaptureHandler handler;
        ReaderOrBitmap reader = this.multiReader;
        if (this.running) {
            int what = message.what;
            if (what == 2131230819) {
                long start = System.currentTimeMillis();
                Object result = null;
                PreviewFrame frame = (PreviewFrame) message.obj;
                YuvSource source = null;
                // The frame is validated before its data, size and crop are read.
                frame.ensureValid();
                byte[] frameData = frame.data;
                int yWidth = frame.width;
                int yHeight = frame.height;
                Rect crop = frame.cropRect;
                // If the frame or the crop has no area, source stays null, neither reader is
                // reset, and a miss is sent.
                if (yWidth > 0 && yHeight > 0) {
                    if (crop.width() > 0 && crop.height() > 0) {
                        source = new YuvSource(frameData, yWidth, yHeight, crop.left, crop.top, crop.width(), crop.height());
                        try {
                            ThresholdBinarizer binarizer = new ThresholdBinarizer(source);
                            ReaderOrBitmap binaryBitmap = new ReaderOrBitmap(11, binarizer);
                            binarizer.thresholdFactor = 1.0f;
                            binarizer.thresholdOffset = 0.0f;
                            binarizer.recompute = true;
                            binaryBitmap.payload = null;
                            // Each reader that has no payload is configured with null hints just
                            // before it decodes. The same check is made before every fallback
                            // attempt below.
                            if (reader.payload == null) {
                                reader.configure(null);
                            }
                            result = reader.decode(binaryBitmap);
                        } catch (ScanFailureException ignored) {
                        }
                        if (result == null) {
                            ReaderOrBitmap fallback = this.fallbackReader;
                            if (fallback != null) {
                                try {
                                    ThresholdBinarizer binarizer2 = new ThresholdBinarizer(source);
                                    ReaderOrBitmap bitmap2 = new ReaderOrBitmap(11, binarizer2);
                                    try {
                                        binarizer2.thresholdFactor = 1.0f;
                                        binarizer2.thresholdOffset = 0.0f;
                                        binarizer2.recompute = true;
                                        bitmap2.payload = null;
                                        if (fallback.payload == null) {
                                            fallback.configure(null);
                                        }
                                        result = fallback.decode(bitmap2);
                                    } catch (ScanFailureException failure) {
                                        // The fallback's failure is rethrown as NoBarcodeException
                                        // and caught just below, which only ends this attempt.
                                        throw NoBarcodeException.getInstance();
                                    }
                                } catch (NoBarcodeException ignored) {
                                }
                                if (result == null) {
                                    // Retry on the transformed source, then with other threshold factors.
                                    try {
                                        TransformedSource rotated = new TransformedSource(source);
                                        ThresholdBinarizer binarizer3 = new ThresholdBinarizer(rotated);
                                        ReaderOrBitmap bitmap3 = new ReaderOrBitmap(11, binarizer3);
                                        try {
                                            if (fallback.payload == null) {
                                                fallback.configure(null);
                                            }
                                            result = fallback.decode(bitmap3);
                                        } catch (ScanFailureException firstMiss) {
                                            // The factors are tried in this order, and the loop
                                            // stops at the first success. After three misses the
                                            // NoBarcodeException leaves result null.
                                            float[] factors = {0.45f, 0.55f, 0.65f};
                                            int attempt = 0;
                                            while (true) {
                                                if (attempt >= 3) {
                                                    throw NoBarcodeException.getInstance();
                                                }
                                                float factor = factors[attempt];
                                                try {
                                                    binarizer3.thresholdFactor = factor;
                                                    binarizer3.thresholdOffset = 0.0f;
                                                    binarizer3.recompute = true;
                                                    bitmap3.payload = null;
                                                    if (fallback.payload == null) {
                                                        fallback.configure(null);
                                                    }
                                                    result = fallback.decode(bitmap3);
                                                    break;
                                                } catch (ScanFailureException retryMiss) {
                                                    attempt++;
                                                }
                                            }
                                        }
                                    } catch (NoBarcodeException ignored) {
                                    }
                                }
                                // Both readers are reset after every frame that had a valid crop,
                                // whatever the outcome.
                                fallback.reset();
                            }
                        }
                        reader.reset();
                    }
                }
                handler = this.activity.captureHandler;
                if (handler != null) {
                    // A hit sends code 2131230821 with the result as obj. A miss sends code
                    // 2131230820.
                    Message reply = result != null ? Message.obtain(handler, 2131230821, result) : Message.obtain(handler, 2131230820);
                    if (source != null && result != null) {
                        Bundle bundle = new Bundle();
                        int sourceWidth = source.width;
                        int sourceHeight = source.height;
                        // The thumbnail keeps every second pixel of every second row. Example: a
                        // 640x480 crop gives 320x240 ints. With an odd width such as 641, the last
                        // column is dropped.
                        int thumbWidth = sourceWidth / 2;
                        int thumbHeight = sourceHeight / 2;
                        int[] pixels = new int[thumbWidth * thumbHeight];
                        // The offset starts at the crop's top-left in the full luma plane, where
                        // dataWidth is the row stride. Adding two strides per row skips every
                        // other row.
                        int offset = (source.top * source.dataWidth) + source.left;
                        for (int iy = 0; iy < thumbHeight; iy++) {
                            int rowStart = iy * thumbWidth;
                            for (int ix = 0; ix < thumbWidth; ix++) {
                                // Multiplying by 0x010101 copies the luma byte into R, G
                                // and B. OR with 0xFF000000 makes it opaque, so Y=200 becomes
                                // 0xFFC8C8C8.
                                pixels[rowStart + ix] = ((source.yuvData[(ix * 2) + offset] & 255) * 0x010101) | 0xFF000000;
                            }
                            offset += source.dataWidth * 2;
                        }
                        bundle.putIntArray("barcode_thumbnail", pixels);
                        bundle.putInt("barcode_thumbnail_width", sourceWidth / 2);
                        bundle.putInt("barcode_thumbnail_height", thumbHeight);
                        // The source width lets CaptureHandler compute the scale from crop
                        // coordinates to thumbnail coordinates.
                        bundle.putInt("barcode_source_width", sourceWidth);
                        reply.setData(bundle);
                    }
                    reply.sendToTarget();
                }

                // Pads each frame to 300 ms. Example: a 120 ms decode sleeps 180 ms, while a 290
                // ms decode leaves 10 ms, which is under 20, so there is no sleep.
                long sleepTime = 300 - (System.currentTimeMillis() - start);
                if (sleepTime >= 20) {
                    try {
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException ignored) {
                    }
                }
            } else if (what == 2131230879) {
                // The flag makes sure any messages still queued before the looper stops are
                // ignored.
                this.running = false;
                Looper.myLooper().quit();
            }
        }
    }
}
