package com.e1c.mobile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaRecorder;
import android.os.SystemClock;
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

    /** The angle the photo is turned by: the sensor's, plus the device's when autorotate is on. */
    public int pictureAngle(int sensorOrientation, boolean front) {
        int device = autorotate ? (360 - CaptureActivity.origin) % 360 : 0;
        return front ? (sensorOrientation - device + 360) % 360 : (sensorOrientation + device) % 360;
    }

    /** Hands a taken JPEG to the screen: the turned photo is shown, then saved. */
    public void deliverPicture(byte[] jpeg, int angle, boolean front) {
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
            text.setColor(0xFFFFFF00);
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
