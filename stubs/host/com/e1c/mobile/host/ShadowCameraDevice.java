package com.e1c.mobile.host;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stand-in for the camera device (android.hardware.Camera, on Robolectric's ShadowCamera): it
 * looks at one scene, a light page with dark text lines on a dark table, and delivers it as NV21
 * preview frames every 100 ms while the preview runs, and as a JPEG of the picture size per shot.
 * It has a torch, and autofocus succeeds.
 */
@Implements(Camera.class)
public class ShadowCameraDevice extends ShadowCamera {
    @RealObject
    private Camera camera;
    private final Handler main = new Handler(Looper.getMainLooper());

    /** Brightness of the scene at (x, y) in a w by h picture. */
    public static int scene(int x, int y, int w, int h) {
        boolean page = x >= w / 5 && x < w * 4 / 5 && y >= h * 3 / 20 && y < h * 17 / 20;
        boolean text = page && x >= w * 3 / 10 && x < w * 7 / 10 && (y * 40 / h) % 6 == 0;
        return page ? (text ? 30 : 240) : 20;
    }

    @Override
    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        if (parameters.get("flash-mode-values") == null) {
            parameters.set("flash-mode-values", "off,torch");
            parameters.set("flash-mode", "off");
        }
        return parameters;
    }

    @Override
    @Implementation
    protected void startPreview() {
        super.startPreview();
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isPreviewing() || isReleased())
                    return;
                Camera.Size size = getParameters().getPreviewSize();
                byte[] frame = new byte[size.width * size.height * 3 / 2];
                java.util.Arrays.fill(frame, (byte) 128);
                for (int y = 0; y < size.height; y++)
                    for (int x = 0; x < size.width; x++)
                        frame[y * size.width + x] = (byte) scene(x, y, size.width, size.height);
                invokePreviewCallback(frame);
                main.postDelayed(this, 100);
            }
        }, 100);
    }

    @Override
    @Implementation
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        main.post(() -> callback.onAutoFocus(true, camera));
    }

    @Override
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        Camera.Size size = getParameters().getPictureSize();
        BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size.height; y++)
            for (int x = 0; x < size.width; x++) {
                int v = scene(x, y, size.width, size.height);
                image.setRGB(x, y, v << 16 | v << 8 | v);
            }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        main.post(() -> {
            if (shutter != null)
                shutter.onShutter();
            if (jpeg != null)
                jpeg.onPictureTaken(out.toByteArray(), camera);
        });
    }
}
