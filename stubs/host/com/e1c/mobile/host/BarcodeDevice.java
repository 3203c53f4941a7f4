package com.e1c.mobile.host;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.e1c.mobile.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.client.android.CaptureActivity;

import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for the device under the barcode screen: the display creates the preview surface, and
 * the camera (Robolectric's) delivers NV21 preview frames of its preview size showing a code drawn
 * with ZXing's writer, when the screen asks for one.
 */
public final class BarcodeDevice {

    /**
     * A white frame of the camera's preview size; unless text is null, the code centred on it: a
     * QR-like code a third of the frame's height, a 1D code at 2 px a module, turned a quarter if
     * vertical.
     */
    public static byte[] frame(CaptureActivity activity, String text, BarcodeFormat format, boolean vertical)
            throws WriterException {
        Camera.Size size = activity.cameraManager.camera.getParameters().getPreviewSize();
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 255);
        Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
        if (text == null)
            return nv21;
        boolean oneD = format == BarcodeFormat.EAN_13 || format == BarcodeFormat.UPC_A;
        BitMatrix code = new MultiFormatWriter().encode(text, format,
                oneD ? 226 : size.height / 3, oneD ? 80 : size.height / 3);
        int w = vertical ? code.getHeight() : code.getWidth();
        int h = vertical ? code.getWidth() : code.getHeight();
        int left = (size.width - w) / 2;
        int top = (size.height - h) / 2;
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                if (vertical ? code.get(y, w - 1 - x) : code.get(x, y))
                    nv21[(top + y) * size.width + left + x] = 0;
        return nv21;
    }

    /** Waits until the screen asks for a frame (creating the surface first), then delivers it. */
    public static void deliver(CaptureActivity activity, byte[] frame) {
        ShadowCamera camera = shadowOf(activity.cameraManager.camera);
        if (!camera.isPreviewing()) {
            SurfaceView preview = activity.findViewById(R.id.barcode_preview);
            for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
                callback.surfaceCreated(preview.getHolder());
        }
        await(() -> ReflectionHelpers.getField(camera, "previewCallback") != null);
        camera.invokePreviewCallback(frame);
    }

    /** Runs the main looper, its clock 50 ms a step, until done holds (at most 500 steps). */
    public static void await(BooleanSupplier done) {
        for (int step = 0; !done.getAsBoolean(); step++) {
            if (step == 500)
                throw new AssertionError("the barcode screen did not get there");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
