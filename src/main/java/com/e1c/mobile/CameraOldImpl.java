/*
 * Runs the capture screen's camera through android.hardware.Camera. init resolves the camera id
 * from the requested facing. onResume opens that camera, sets picture size, JPEG quality and flash
 * in mode 0, turns the preview to the sensor's angle and passes itself to addPreview. Once the
 * texture arrives, onSurfaceTextureAvailable starts the preview and an AutoFocusController.
 * onPause releases the focus controller and then the camera; switchCamera runs onPause, moves to
 * the next id, then onResume. Photos come back through onPictureTaken; for video, prepareRecorder
 * unlocks the open camera and hands it to a MediaRecorder.
 */
package com.e1c.mobile;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.TextureView;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.List;

/**
 * The capture screen's camera on the android.hardware.Camera API. Camera types are the API's
 * facings (0 back, 1 front); -1 takes the first camera.
 */
public class CameraOldImpl extends CameraController implements TextureView.SurfaceTextureListener, Camera.PictureCallback {

    public Camera camera;
    public int cameraId = -1;
    public AutoFocusController focus;

    public CameraOldImpl() {
    }

    /** The first camera of the given facing (any when negative), or -1. */
    public static int findCamera(int cameraType) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            // Ids are scanned in order, so with the back camera at 0 and the front one at 1, type
            // 1 returns 1 and any negative type returns 0.
            if (cameraType < 0 || info.facing == cameraType)
                return i;
        }
        return -1;
    }

    public static boolean isSpecificDeviceCameraSupported(int cameraType) {
        return findCamera(cameraType) >= 0;
    }

    public static boolean hasSeveralCameras() {
        return Camera.getNumberOfCameras() > 1;
    }

    /** The camera's picture sizes as width, height pairs. */
    public static int[] getSupportedCameraResolutions(int cameraType) {
        int id = findCamera(cameraType);
        if (id < 0)
            return null;
        // The camera is opened only to read its parameters; the finally block releases it even
        // when reading fails.
        Camera c = Camera.open(id);
        try {
            List<Camera.Size> sizes = c.getParameters().getSupportedPictureSizes();
            // Two ints per size, so sizes 4000x3000 and 1920x1080 give {4000, 3000, 1920, 1080}.
            int[] result = new int[sizes.size() * 2];
            for (int i = 0; i < sizes.size(); i++) {
                result[2 * i] = sizes.get(i).width;
                result[2 * i + 1] = sizes.get(i).height;
            }
            return result;
        } finally {
            c.release();
        }
    }

    @Override
    public void init(CaptureActivity activity, FrameLayout host, int cameraType, int mode, int quality, int width, int height,
                     boolean monochrome, int flashMode, String photostamp, boolean autorotate) {
        super.init(activity, host, cameraType, mode, quality, width, height, monochrome, flashMode, photostamp, autorotate);
        // A negative id makes onResume return at once, so nothing is opened after the error.
        cameraId = findCamera(cameraType);
        if (cameraId < 0)
            activity.finishWithError("No camera of type " + cameraType);
    }

    @Override
    public void onResume() {
        // Returns when there is no camera or one is already open, so a repeated resume does not
        // open a second camera.
        if (cameraId < 0 || camera != null)
            return;
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            activity.finishWithFailure("The camera cannot be opened: " + e.getMessage());
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // front decides the mirrored display angle below and the recording rotation in
        // prepareRecorder.
        front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        sensorOrientation = info.orientation;
        Camera.Parameters params = camera.getParameters();
        // Only mode 0 sets picture size, JPEG quality and flash; any other mode keeps the camera's
        // current parameters.
        if (mode == 0) {
            Camera.Size best = null;
            // Keeps the size with the lowest sizeScore; on a tie, the earlier size stays.
            for (Camera.Size s : params.getSupportedPictureSizes())
                if (best == null || sizeScore(s.width, s.height) < sizeScore(best.width, best.height))
                    best = s;
            params.setPictureSize(best.width, best.height);
            // A quality outside 1..100 leaves the device's default JPEG quality.
            if (quality > 0 && quality <= 100)
                params.setJpegQuality(quality);
            // Applied before setFlashMode, which reads the parameters again from the camera; in
            // the other order, this call would overwrite the flash setting with the old one.
            camera.setParameters(params);
            setFlashMode(flashMode);
        }
        // The window stays in portrait: the preview turns by the sensor's angle.
        camera.setDisplayOrientation(front ? (360 - sensorOrientation) % 360 : sensorOrientation);
        addPreview(this);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int w, int h) {
        // The texture can arrive when no camera is open, for example after onPause.
        if (camera == null)
            return;
        try {
            camera.setPreviewTexture(texture);
        } catch (IOException e) {
            activity.finishWithFailure("The camera preview cannot start: " + e.getMessage());
            return;
        }
        camera.startPreview();
        previewing = true;
        // The focus controller is made only once the preview is running.
        focus = new AutoFocusController(camera);
        activity.updateControls(true);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int w, int h) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    @Override
    public void onPause() {
        // Focus is cancelled before the camera it works on is released.
        if (focus != null) {
            focus.cancelFocus();
            focus = null;
        }
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        removePreview();
    }

    @Override
    public boolean hasFlash() {
        List<String> modes = camera != null ? camera.getParameters().getSupportedFlashModes() : null;
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_ON);
    }

    @Override
    public boolean isReady() {
        return camera != null && previewing && !capturing;
    }

    @Override
    public void takePicture() {
        // Set before the capture starts, so isReady is false and a second request cannot start
        // another capture meanwhile.
        capturing = true;
        if (focus != null)
            focus.cancelFocus();
        // Shutter and raw callbacks are null; only the JPEG bytes reach onPictureTaken.
        camera.takePicture(null, null, this);
    }

    @Override
    public void onPictureTaken(byte[] data, Camera c) {
        deliverPicture(data);
    }

    @Override
    public void prepareRecorder(MediaRecorder recorder) throws Exception {
        if (focus != null)
            focus.cancelFocus();
        // Unlocking lets MediaRecorder take the camera this object still holds open.
        camera.unlock();
        recorder.setCamera(camera);
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        int profile = recordProfile(cameraId);
        // When the device has no such profile, MPEG-4 with H.264 and AAC is set by hand instead.
        if (CamcorderProfile.hasProfile(cameraId, profile)) {
            recorder.setProfile(CamcorderProfile.get(cameraId, profile));
        } else {
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        recorder.setOrientationHint(CaptureActivity.getRecordRotation(front));
    }

    @Override
    public void startRecording(MediaRecorder recorder) throws Exception {
        recorder.start();
        // Reached only when start did not throw.
        onRecordingStarted();
    }

    @Override
    public void switchCamera() {
        int count = Camera.getNumberOfCameras();
        if (count < 2)
            return;
        onPause();
        // Ids wrap around: with two cameras, 0 goes to 1 and 1 goes back to 0. Facing is not
        // checked.
        cameraId = (cameraId + 1) % count;
        onResume();
    }

    @Override
    public void setFlashMode(int flashMode) {
        // Stored even while no camera is open, so onResume can apply it later through its own
        // setFlashMode call.
        this.flashMode = flashMode;
        if (camera == null || !hasFlash())
            return;
        Camera.Parameters params = camera.getParameters();
        // 0 means off, 1 on, and any other value auto.
        params.setFlashMode(flashMode == 0 ? Camera.Parameters.FLASH_MODE_OFF
                : (flashMode == 1 ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_AUTO));
        camera.setParameters(params);
    }
}
