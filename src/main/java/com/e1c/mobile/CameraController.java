package com.e1c.mobile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The capture screen's camera: preview, photo and video recording. The subclasses drive one
 * camera API each; what they share (parameters, the taken photo's hand-over, saving) is here.
 */
public abstract class CameraController implements PhotoSaver {

    public CaptureActivity activity;
    public FrameLayout host;
    public int cameraType;
    public int mode;
    public int quality;
    public int width, height;
    public boolean monochrome;
    public int flashMode;
    public String photostamp;
    public boolean autorotate;
    /** The open camera: front facing, and its sensor's angle. */
    public boolean front;
    public int sensorOrientation;
    public TextureView preview;
    public boolean previewing;
    public boolean capturing;

    public void init(CaptureActivity activity, FrameLayout host, int cameraType, int mode, int quality, int width, int height,
                     boolean monochrome, int flashMode, String photostamp, boolean autorotate) {
        this.activity = activity;
        this.host = host;
        this.cameraType = cameraType;
        this.mode = mode;
        this.quality = quality;
        this.width = width;
        this.height = height;
        this.monochrome = monochrome;
        this.flashMode = flashMode;
        this.photostamp = photostamp;
        this.autorotate = autorotate;
    }

    /** Opens the camera and starts its preview in host; the screen's controls come once it runs. */
    public abstract void onResume();

    /** Stops the preview and frees the camera. */
    public abstract void onPause();

    public void release() {
        onPause();
    }

    public abstract boolean hasFlash();

    /** The preview runs and no capture is under way. */
    public abstract boolean isReady();

    public abstract void takePicture();

    /** Sources, format, encoders, the profile for quality and the orientation hint. */
    public abstract void prepareRecorder(MediaRecorder recorder) throws Exception;

    public abstract void startRecording(MediaRecorder recorder) throws Exception;

    public abstract void switchCamera();

    /** 0 off, 1 on, otherwise auto. */
    public abstract void setFlashMode(int flashMode);

    /** The requested size's distance; with no request, the largest size wins. */
    public int sizeScore(int w, int h) {
        return width > 0 && height > 0 ? Math.abs(w * h - width * height) : -w * h;
    }

    /** The recording profile for quality, or QUALITY_HIGH when the camera lacks it. */
    public int recordProfile(int cameraId) {
        int profile = quality <= 0 ? CamcorderProfile.QUALITY_LOW : (quality == 1 ? CamcorderProfile.QUALITY_480P : CamcorderProfile.QUALITY_HIGH);
        return CamcorderProfile.hasProfile(cameraId, profile) ? profile : CamcorderProfile.QUALITY_HIGH;
    }

    /** Puts a full-size preview view under the screen's controls. */
    public void addPreview(TextureView.SurfaceTextureListener listener) {
        preview = new TextureView(activity);
        preview.setSurfaceTextureListener(listener);
        host.addView(preview, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** After the camera is freed: no capture is under way and the preview view goes. */
    public void removePreview() {
        previewing = false;
        capturing = false;
        if (preview != null) {
            host.removeView(preview);
            preview = null;
        }
    }

    /**
     * Hands a taken JPEG to the screen: the photo, turned by the sensor's angle plus the device's
     * when autorotate is on, is shown, then saved.
     */
    public void deliverPicture(byte[] jpeg) {
        capturing = false;
        previewing = false;
        int device = autorotate ? (360 - CaptureActivity.origin) % 360 : 0;
        int angle = front ? (sensorOrientation - device + 360) % 360 : (sensorOrientation + device) % 360;
        Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (decoded == null) {
            activity.runOnUiThread(() -> activity.finishWithFailure("The camera gave no picture"));
            return;
        }
        ImageOrientation orientation = new ImageOrientation();
        orientation.angle = angle;
        orientation.mirrored = front;
        orientation.matrix = new Matrix();
        orientation.matrix.postRotate(angle);
        Bitmap bitmap = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), orientation.matrix, true);
        activity.runOnUiThread(() -> {
            activity.cameraStarted = false;
            new CaptureSetupRunnable(activity, bitmap, orientation, jpeg, 0).run();
        });
    }

    /** After the recorder started: the screen shows the recording state. */
    public void onRecordingStarted() {
        activity.runOnUiThread(() -> {
            activity.recording = true;
            if (activity.timer != null) {
                activity.timer.setBase(SystemClock.elapsedRealtime());
                activity.timer.start();
            }
            if (activity.recordButton != null)
                activity.recordButton.setOnClickListener(activity);
        });
    }

    @Override
    public String save(Bitmap bitmap, ImageOrientation info, byte[] jpeg) {
        Bitmap photo = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(photo);
        if (monochrome) {
            ColorMatrix gray = new ColorMatrix();
            gray.setSaturation(0);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(gray));
            canvas.drawBitmap(bitmap, 0, 0, paint);
        }
        if (photostamp != null && !photostamp.isEmpty()) {
            Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
            text.setColor(Color.YELLOW);
            text.setTextSize(Math.max(12, photo.getHeight() / 30));
            canvas.drawText(photostamp, text.getTextSize() / 2, photo.getHeight() - text.getTextSize() / 2, text);
        }
        File file = Utils.createOutputFile(CaptureActivity.PHOTO_DIR, ".jpg");
        if (file == null)
            return null;
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, quality > 0 && quality <= 100 ? quality : 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
