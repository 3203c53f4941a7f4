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

    private boolean framesScheduled;

    /** The scene's brightness, one byte a pixel, in a w by h picture. */
    public static byte[] scene(int w, int h) {
        byte[] scene = new byte[w * h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                boolean page = x >= w / 5 && x < w * 4 / 5 && y >= h * 3 / 20 && y < h * 17 / 20;
                boolean text = page && y >= h * 3 / 10 && y < h * 7 / 10 && (x * 40 / w) % 6 == 0;
                scene[y * w + x] = (byte) (page ? (text ? 30 : 240) : 20);
            }
        return scene;
    }

    @Override
    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        if (parameters.getSupportedFlashModes() == null || !parameters.getSupportedFlashModes().contains("torch")) {
            parameters.set("flash-mode-values", "off,torch");
            parameters.set("flash-mode", "off");
        }
        return parameters;
    }

    @Override
    @Implementation
    protected void startPreview() {
        super.startPreview();
        if (framesScheduled)
            return;
        framesScheduled = true;
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                framesScheduled = isPreviewing() && !isReleased();
                if (!framesScheduled)
                    return;
                Camera.Size size = getParameters().getPreviewSize();
                // NV21: the scene's brightness, then neutral colour.
                byte[] frame = new byte[size.width * size.height * 3 / 2];
                java.util.Arrays.fill(frame, (byte) 128);
                System.arraycopy(scene(size.width, size.height), 0, frame, 0, size.width * size.height);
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
        byte[] scene = scene(size.width, size.height);
        int[] rgb = new int[scene.length];
        for (int i = 0; i < rgb.length; i++)
            rgb[i] = (scene[i] & 0xff) * 0x010101;
        BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, size.width, size.height, rgb, 0, size.width);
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
