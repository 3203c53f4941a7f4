package com.e1c.mobile.host;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Stand-in for the device's cameras (android.hardware.Camera): a back camera (id 0, sensor at 90
 * degrees, with a flash and torch) and a front one (id 1, at 270, no flash), whose shot is a JPEG of the picture size the app set:
 * a sky-blue upper half over a green lower half, so the turn of a saved photo shows, with a white
 * page with dark text columns in the middle. The same scene comes as NV21 preview frames every
 * 100 ms while a preview with a callback runs. Autofocus succeeds.
 */
@Implements(Camera.class)
public class ShadowDeviceCamera extends ShadowCamera {

    @RealObject
    private Camera camera;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean framesScheduled;
    private boolean frameCallback;

    @Implementation
    protected static int getNumberOfCameras() {
        return 2;
    }

    @Implementation
    protected static void getCameraInfo(int id, Camera.CameraInfo info) {
        info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = id == 0 ? 90 : 270;
    }

    @Implementation
    protected Camera.Parameters getParameters() {
        boolean first = ReflectionHelpers.getField(this, "parameters") == null;
        Camera.Parameters params = super.getParameters();
        if (first && (int) ReflectionHelpers.getField(this, "id") == 0) {
            params.set("flash-mode-values", "off,on,auto,torch");
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        } else if (first) {
            params.remove("flash-mode-values");
            params.remove("flash-mode");
        }
        return params;
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null)
            shutter.onShutter();
        Camera.Size size = camera.getParameters().getPictureSize();
        if (jpeg != null)
            jpeg.onPictureTaken(jpeg(size.width, size.height), camera);
    }

    @Implementation
    protected void setPreviewCallback(Camera.PreviewCallback callback) {
        super.setPreviewCallback(callback);
        frameCallback = callback != null;
    }

    @Implementation
    protected void startPreview() {
        super.startPreview();
        if (framesScheduled || !frameCallback)
            return;
        framesScheduled = true;
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                framesScheduled = isPreviewing() && !isReleased() && frameCallback;
                if (!framesScheduled)
                    return;
                Camera.Size size = camera.getParameters().getPreviewSize();
                int[] scene = scene(size.width, size.height);
                // NV21: the scene's brightness, then neutral colour.
                byte[] frame = new byte[scene.length * 3 / 2];
                java.util.Arrays.fill(frame, (byte) 128);
                for (int i = 0; i < scene.length; i++)
                    frame[i] = (byte) ((299 * (scene[i] >> 16 & 0xff) + 587 * (scene[i] >> 8 & 0xff) + 114 * (scene[i] & 0xff)) / 1000);
                invokePreviewCallback(frame);
                main.postDelayed(this, 100);
            }
        }, 100);
    }

    @Implementation
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        main.post(() -> callback.onAutoFocus(true, camera));
    }

    /** The scene as RGB pixels, width by height. */
    public static int[] scene(int width, int height) {
        int[] scene = new int[width * height];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                boolean page = x >= width / 5 && x < width * 4 / 5 && y >= height * 3 / 20 && y < height * 17 / 20;
                boolean text = page && y >= height * 3 / 10 && y < height * 7 / 10 && (x * 40 / width) % 6 == 0;
                scene[y * width + x] = page ? (text ? 0x1e1e1e : 0xf0f0f0) : y < height / 2 ? 0x87CEEB : 0x2E7D32;
            }
        return scene;
    }

    public static byte[] jpeg(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, width, height, scene(width, height), 0, width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
