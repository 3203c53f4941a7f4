/*
 * Java code takes the place of CaptureActivity's native recognition, so nothing native runs here:
 * a page is the bounding box of the pixels with luma above 200, or of the contour passed to
 * extractDocumentEx, and its qualities follow from that box's mean luma and its share of the
 * picture. Each result is posted to the main looper, so it reaches the activity only after the
 * call has returned.
 */
package com.e1c.mobile.host;

import android.os.Handler;
import android.os.Looper;

import com.e1c.mobile.recogn.CaptureActivity;
import com.e1c.mobile.recogn.Gallery;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for the native platform core: the document scanner's recognition engine (the natives
 * of recogn.CaptureActivity). The page is the white area of the picture: its bounding box is the
 * contour, the qualities come from its size, whiteness and contrast. A page's files share the prefix
 * pagePath, with the suffixes Gallery.Item uses (_photo, _source, _intermediate, _document .jpg).
 * Answers reach the activity's static callbacks on the UI thread after the call returns.
 */
@Implements(CaptureActivity.class)
public class ShadowRecognEngine extends ShadowActivity {
    /** The engine's current page (pagePath). */
    public static String currentPage;
    /** The last preview frame, and the one a shot was taken of: a shot picture is not offered again. */
    private static int lastFrame;
    private static int shotFrame;

    private static void answer(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    @Implementation
    protected static void processPreview(long nativeObject, byte[] frame, int screenOrientation, int caretPosition) {
        CaptureActivity activity = CaptureActivity.instance;
        int w = activity.previewWidth;
        int h = activity.previewHeight;
        int[] luma = new int[w * h];
        for (int i = 0; i < luma.length; i++)
            luma[i] = frame[i] & 0xff;
        float[] page = analyse(luma, w, h, null);
        boolean found = page[6] >= 0.05f;
        float[] contour = found ? corners(page) : new float[0];
        lastFrame = java.util.Arrays.hashCode(frame);
        boolean seen = lastFrame == shotFrame;
        boolean canCapture = found && quality(page) >= 7.0f && !seen;
        String message = seen ? "Turn the page" : canCapture ? "" : found ? "Hold the camera closer"
            : "Point the camera at a page";
        answer(() -> CaptureActivity.onResultPreviewRecognition(contour, canCapture ? -16711936 : -65536, null,
            canCapture, message, null, 0.0f));
    }

    @Implementation
    protected static void processPhoto(long nativeObject, String pagePath, int rotation, int mainRotation, int filter) {
        Platform.call("recogn.processPhoto", pagePath, rotation, mainRotation, filter);
        currentPage = pagePath;
        shotFrame = lastFrame;
        BufferedImage photo = read(pagePath + "_photo.jpg");
        if (photo == null) {
            answer(() -> CaptureActivity.onResultShotRecognition(null, rotation, false, 1L, 0, 0, 0, 0, 0,
                "No picture", null));
            return;
        }
        int[] luma = luma(photo);
        float[] page = analyse(luma, photo.getWidth(), photo.getHeight(), null);
        boolean found = page[6] >= 0.05f;
        write(turn(photo, rotation), pagePath + "_source.jpg");
        float[] q = qualities(page);
        if (found)
            extract(photo, page, (rotation + mainRotation) % 4, filter, pagePath);
        float[] contour = found ? corners(page) : null;
        answer(() -> CaptureActivity.onResultShotRecognition(contour, rotation, found, q[0] < 7.0f ? 1L : 0L,
            q[0], q[1], q[2], q[3], q[4], q[0] < 7.0f ? "Low contrast: use more light" : "", null));
    }

    @Implementation
    protected static void extractDocumentEx(long nativeObject, float[] contour, int mainRotation, int filter) {
        Platform.call("recogn.extractDocumentEx", currentPage, mainRotation, filter);
        BufferedImage photo = read(currentPage + "_photo.jpg");
        float[] page = analyse(luma(photo), photo.getWidth(), photo.getHeight(), contour);
        extract(photo, page, mainRotation, filter, currentPage);
        float[] q = qualities(page);
        answer(() -> CaptureActivity.onResultExtractDocument(true, q[0] < 7.0f ? 1L : 0L, q[0], q[1], q[2], q[3],
            q[4], null));
    }

    @Implementation
    protected static float[] getContourForPhoto(long nativeObject, int width, int height) {
        return new float[] { 0, 0, width, 0, width, height, 0, height };
    }

    @Implementation
    protected static void backToPagePostprocessing(long nativeObject, String pagePath) {
        Platform.call("recogn.backToPagePostprocessing", pagePath);
        currentPage = pagePath;
    }

    @Implementation
    protected static void savePageForPostprocessing(long nativeObject) {
        Platform.call("recogn.savePageForPostprocessing", currentPage);
    }

    @Implementation
    protected static void onVisualContextBreak(long nativeObject) {
        Platform.call("recogn.onVisualContextBreak");
    }

    @Implementation
    protected static void NativePageRecognitionResult(long nativeObject, String pagePath, int pageID,
        boolean docIsCaptured, boolean contourEdited, float generalizedQuality, float perspectiveQuality,
        float whitePaperQuality, float textContrastQuality, float borderQuality, long tips) {
        Platform.call("recogn.NativePageRecognitionResult", pagePath, pageID, docIsCaptured, contourEdited,
            generalizedQuality, tips);
    }

    @Implementation
    protected static void NativeOnScanCompletion(long nativeObject, boolean returnAllPages, Gallery.Item[] pages) {
        List<Integer> ids = new ArrayList<>();
        for (Gallery.Item page : pages)
            ids.add(page.mID);
        Platform.call("recogn.NativeOnScanCompletion", nativeObject, returnAllPages, ids);
        shotFrame = 0;
    }

    /**
     * {left, top, right, bottom, mean luma inside, mean luma outside, share of the picture} of the
     * page: the given contour's bounding box, or else the box of the bright pixels.
     */
    static float[] analyse(int[] luma, int w, int h, float[] contour) {
        int left = w, top = h, right = -1, bottom = -1;
        if (contour != null) {
            for (int i = 0; i < contour.length; i += 2) {
                left = Math.min(left, (int) contour[i]);
                right = Math.max(right, (int) contour[i] - 1);
                top = Math.min(top, (int) contour[i + 1]);
                bottom = Math.max(bottom, (int) contour[i + 1] - 1);
            }
            left = Math.max(0, left);
            top = Math.max(0, top);
            right = Math.min(w - 1, right);
            bottom = Math.min(h - 1, bottom);
        } else {
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++)
                    if (luma[y * w + x] > 200) {
                        left = Math.min(left, x);
                        right = Math.max(right, x);
                        top = Math.min(top, y);
                        bottom = Math.max(bottom, y);
                    }
        }
        if (right < left || bottom < top)
            return new float[] { 0, 0, w, h, 0, 0, 0 };
        long inside = 0, outside = 0, count = 0;
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                boolean in = x >= left && x <= right && y >= top && y <= bottom;
                inside += in ? luma[y * w + x] : 0;
                outside += in ? 0 : luma[y * w + x];
                count += in ? 1 : 0;
            }
        long rest = (long) w * h - count;
        return new float[] { left, top, right + 1, bottom + 1, inside / (float) count,
            rest == 0 ? 0 : outside / (float) rest, count / (float) (w * h) };
    }

    static float[] corners(float[] page) {
        return new float[] { page[0], page[1], page[2], page[1], page[2], page[3], page[0], page[3] };
    }

    /** 0..10: the page's whiteness, lowered for a page under 30% of the picture. */
    static float quality(float[] page) {
        return Math.round(100 * page[4] / 255.0f * Math.min(1.0f, page[6] / 0.3f)) / 10.0f;
    }

    /** generalized, perspective, white paper, text contrast, border. */
    static float[] qualities(float[] page) {
        float whole = quality(page);
        return new float[] { whole, page[6] > 0 ? 10.0f : 0.0f, Math.round(page[4] / 2.55f) / 10.0f,
            Math.round(Math.max(0, page[4] - page[5]) / 2.55f) / 10.0f, page[6] < 0.95f ? 10.0f : 5.0f };
    }

    /** The intermediate file is the page cut out; the document is it turned and filtered. */
    static void extract(BufferedImage photo, float[] page, int turns, int filter, String pagePath) {
        int l = (int) page[0], t = (int) page[1];
        BufferedImage crop = photo.getSubimage(l, t, Math.max(1, (int) page[2] - l), Math.max(1, (int) page[3] - t));
        write(crop, pagePath + "_intermediate.jpg");
        BufferedImage document = turn(crop, turns);
        // Filter 1 (text with image) is grey, filter 2 (text) black and white, others leave colour.
        if (filter == 1 || filter == 2) {
            int w = document.getWidth(), h = document.getHeight();
            int[] pixels = luma(document);
            for (int i = 0; i < pixels.length; i++) {
                int v = filter == 2 ? (pixels[i] > 128 ? 255 : 0) : pixels[i];
                pixels[i] = v << 16 | v << 8 | v;
            }
            document.setRGB(0, 0, w, h, pixels, 0, w);
        }
        write(document, pagePath + "_document.jpg");
    }

    /** A copy turned clockwise by quarter turns. */
    static BufferedImage turn(BufferedImage image, int turns) {
        int w = image.getWidth(), h = image.getHeight();
        int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
        for (int k = 0; k < (turns % 4 + 4) % 4; k++) {
            int[] next = new int[pixels.length];
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++)
                    next[x * h + h - 1 - y] = pixels[y * w + x];
            pixels = next;
            int t = w;
            w = h;
            h = t;
        }
        BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        result.setRGB(0, 0, w, h, pixels, 0, w);
        return result;
    }

    static int[] luma(BufferedImage image) {
        int w = image.getWidth(), h = image.getHeight();
        int[] rgb = image.getRGB(0, 0, w, h, null, 0, w);
        for (int i = 0; i < rgb.length; i++)
            rgb[i] = (299 * (rgb[i] >> 16 & 0xff) + 587 * (rgb[i] >> 8 & 0xff) + 114 * (rgb[i] & 0xff)) / 1000;
        return rgb;
    }

    static BufferedImage read(String path) {
        try {
            return new File(path).exists() ? ImageIO.read(new File(path)) : null;
        } catch (IOException e) {
            return null;
        }
    }

    static void write(BufferedImage image, String path) {
        try {
            ImageIO.write(image, "jpg", new File(path));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
