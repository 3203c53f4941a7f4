/*
 * Runs the capture screen's camera on Camera2: static helpers find a camera by facing and list its
 * JPEG sizes, init resolves cameraId, and onResume opens that camera and adds the preview view. A
 * session needs both the opened device and the TextureView's surface, so onOpened and
 * onSurfaceTextureAvailable each call startPreview, and only the later one gets past its guard. In
 * photo mode (mode 0) an ImageReader is an extra session target; takePicture's still capture lands
 * in onImage, which hands the JPEG to deliverPicture. Recording rebuilds the session with the
 * recorder's surface in place of the reader. The device, session and reader callbacks all run on
 * the main looper through handler.
 */
package com.e1c.mobile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.CamcorderProfile;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The capture screen's camera on the Camera2 API. Camera types are android.hardware.Camera's
 * facings (0 back, 1 front); -1 takes the first camera.
 */
public class CameraNewImpl extends CameraController implements TextureView.SurfaceTextureListener {

    /**
     * The id findCamera chose, or null when none matched; switchCamera moves it through the
     * manager's list.
     */
    public String cameraId;
    public CameraDevice device;
    public CameraCaptureSession session;
    /**
     * Created only in photo mode, and holds at most one image.
     */
    public ImageReader reader;
    /**
     * Wraps the TextureView's texture; null until it is available, and again once it is destroyed
     * or onPause runs.
     */
    public Surface previewSurface;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public CameraNewImpl() {
    }

    /**
     * Reads the service through App.sActivity, so it needs a live App.
     */
    public static CameraManager manager() {
        return (CameraManager) App.sActivity.getSystemService(Context.CAMERA_SERVICE);
    }

    /** True when every camera is better than the LEGACY level, which is Camera1 underneath. */
    public static boolean isCamera2ApiSupported() throws CameraAccessException {
        CameraManager manager = manager();
        String[] ids = manager.getCameraIdList();
        for (String id : ids) {
            Integer level = manager.getCameraCharacteristics(id).get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
            // A camera that reports no level counts as LEGACY, so one such camera makes the answer
            // false.
            if (level == null || level == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY)
                return false;
        }
        // An empty id list also gives false.
        return ids.length > 0;
    }

    /** The first camera of the given facing (any when negative), or null. */
    public static String findCamera(int cameraType) throws CameraAccessException {
        CameraManager manager = manager();
        for (String id : manager.getCameraIdList()) {
            Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
            boolean isFront = facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT;
            // Any facing but front counts as type 0: with ids "0" back and "1" front, type 1 gives
            // "1" and type -1 gives "0".
            if (cameraType < 0 || cameraType == (isFront ? 1 : 0))
                return id;
        }
        return null;
    }

    public static boolean isSpecificDeviceCameraSupported(int cameraType) throws CameraAccessException {
        return findCamera(cameraType) != null;
    }

    public static boolean hasSeveralCameras() throws CameraAccessException {
        return manager().getCameraIdList().length > 1;
    }

    public static Size[] jpegSizes(String id) throws CameraAccessException {
        StreamConfigurationMap map = manager().getCameraCharacteristics(id).get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        return map.getOutputSizes(ImageFormat.JPEG);
    }

    /** The camera's picture sizes as width, height pairs. */
    public static int[] getSupportedCameraResolutions(int cameraType) throws CameraAccessException {
        String id = findCamera(cameraType);
        if (id == null)
            return null;
        Size[] sizes = jpegSizes(id);
        // Two ints per size: sizes 4000x3000 and 1920x1080 give [4000, 3000, 1920, 1080].
        int[] result = new int[sizes.length * 2];
        for (int i = 0; i < sizes.length; i++) {
            result[2 * i] = sizes[i].getWidth();
            result[2 * i + 1] = sizes[i].getHeight();
        }
        return result;
    }

    @Override
    public void init(CaptureActivity activity, FrameLayout host, int cameraType, int mode, int quality, int width, int height,
                     boolean monochrome, int flashMode, String photostamp, boolean autorotate) {
        super.init(activity, host, cameraType, mode, quality, width, height, monochrome, flashMode, photostamp, autorotate);
        try {
            cameraId = findCamera(cameraType);
        } catch (CameraAccessException e) {
            cameraId = null;
        }
        // An access error counts as no camera and ends the screen with an error.
        if (cameraId == null)
            activity.finishWithError("No camera of type " + cameraType);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onResume() {
        // A non-null preview means the camera is already open or opening, so a second resume does
        // nothing; onPause clears it through removePreview.
        if (cameraId == null || preview != null)
            return;
        try {
            CameraCharacteristics c = manager().getCameraCharacteristics(cameraId);
            front = c.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT;
            sensorOrientation = c.get(CameraCharacteristics.SENSOR_ORIENTATION);
            if (mode == 0) {
                // Keeps the lowest sizeScore: with 1920x1080 requested, 1920x1080 scores 0 and
                // wins; with no request, scores are minus the area, so the largest wins. On a tie
                // the earlier size stays.
                Size best = null;
                for (Size s : jpegSizes(cameraId))
                    if (best == null || sizeScore(s.getWidth(), s.getHeight()) < sizeScore(best.getWidth(), best.getHeight()))
                        best = s;
                reader = ImageReader.newInstance(best.getWidth(), best.getHeight(), ImageFormat.JPEG, 1);
                reader.setOnImageAvailableListener(r -> onImage(r), handler);
            }
            // The new view calls onSurfaceTextureAvailable once its texture exists, which may come
            // before or after onOpened.
            addPreview(this);
            manager().openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    device = camera;
                    startPreview(null);
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    // A disconnect only drops the device; the screen stays open, and startPreview
                    // does nothing until onResume opens the camera again.
                    camera.close();
                    device = null;
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    camera.close();
                    device = null;
                    activity.finishWithFailure("Camera error " + error);
                }
            }, handler);
        } catch (CameraAccessException | SecurityException e) {
            activity.finishWithFailure("The camera cannot be opened: " + e.getMessage());
        }
    }

    /** Starts a session on the preview (and the recorder when given) once camera and surface are there. */
    public void startPreview(MediaRecorder recorder) {
        // Either callback may come first; returning here leaves the session to the other one.
        if (device == null || previewSurface == null)
            return;
        // A session must list every surface its requests use, so while recording the reader is
        // left out and no still capture can be taken.
        List<Surface> targets = new ArrayList<>(Arrays.asList(previewSurface));
        if (recorder != null)
            targets.add(recorder.getSurface());
        else if (reader != null)
            targets.add(reader.getSurface());
        try {
            // The old session is closed before its replacement, e.g. when recording starts or a
            // flash change restarts the preview.
            if (session != null)
                session.close();
            device.createCaptureSession(targets, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession s) {
                    session = s;
                    try {
                        CaptureRequest.Builder request = device.createCaptureRequest(recorder != null ? CameraDevice.TEMPLATE_RECORD : CameraDevice.TEMPLATE_PREVIEW);
                        request.addTarget(previewSurface);
                        if (recorder != null)
                            request.addTarget(recorder.getSurface());
                        // Flash is also set on the repeating request, so the preview's exposure
                        // follows the chosen mode.
                        applyFlash(request);
                        s.setRepeatingRequest(request.build(), null, handler);
                    } catch (CameraAccessException e) {
                        activity.finishWithFailure(e.getMessage());
                        return;
                    }
                    // previewing turns true only after the repeating request is set, so isReady
                    // stays false until frames flow.
                    previewing = true;
                    if (recorder != null) {
                        // The recorder starts only once its surface is part of a configured
                        // session; onRecordingStarted then switches the screen to recording.
                        recorder.start();
                        onRecordingStarted();
                    } else {
                        activity.updateControls(true);
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession s) {
                    activity.finishWithFailure("The camera session cannot be configured");
                }
            }, handler);
        } catch (CameraAccessException e) {
            activity.finishWithFailure(e.getMessage());
        }
    }

    public void applyFlash(CaptureRequest.Builder request) {
        // Only photo mode with a flash unit sets the AE mode: 0 keeps plain auto exposure, 1
        // always fires, any other value is auto flash; otherwise the template's default stays.
        if (mode == 0 && hasFlash())
            request.set(CaptureRequest.CONTROL_AE_MODE, flashMode == 0 ? CaptureRequest.CONTROL_AE_MODE_ON
                    : (flashMode == 1 ? CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH : CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH));
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int w, int h) {
        previewSurface = new Surface(texture);
        startPreview(null);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int w, int h) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        previewSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    @Override
    public void onPause() {
        // Session, then device, then reader are closed; removePreview then resets previewing and
        // capturing and drops the view, so onResume can open again.
        if (session != null) {
            session.close();
            session = null;
        }
        if (device != null) {
            device.close();
            device = null;
        }
        if (reader != null) {
            reader.close();
            reader = null;
        }
        previewSurface = null;
        removePreview();
    }

    @Override
    public boolean hasFlash() {
        try {
            Boolean flash = manager().getCameraCharacteristics(cameraId).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            return flash != null && flash;
        } catch (CameraAccessException e) {
            return false;
        }
    }

    @Override
    public boolean isReady() {
        // False before the session is configured and between takePicture and deliverPicture.
        return device != null && previewing && !capturing;
    }

    @Override
    public void takePicture() {
        try {
            // Needs photo mode's reader and a configured session; the still request targets only
            // the reader, and capturing stays true until deliverPicture clears it.
            CaptureRequest.Builder request = device.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            request.addTarget(reader.getSurface());
            applyFlash(request);
            capturing = true;
            session.capture(request.build(), null, handler);
        } catch (CameraAccessException e) {
            capturing = false;
            activity.finishWithFailure(e.getMessage());
        }
    }

    public void onImage(ImageReader r) {
        // Closing the image through try-with-resources frees the reader's single slot for the next
        // capture.
        try (Image image = r.acquireLatestImage()) {
            if (image == null)
                return;
            // A JPEG image has one plane holding the whole compressed file.
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] jpeg = new byte[buffer.remaining()];
            buffer.get(jpeg);
            deliverPicture(jpeg);
        }
    }

    @Override
    public void prepareRecorder(MediaRecorder recorder) throws Exception {
        // CamcorderProfile takes a numeric camera index, so the Camera2 id is parsed; a
        // non-numeric id throws NumberFormatException out through the declared Exception.
        int id = Integer.parseInt(cameraId);
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        // SURFACE makes the recorder take frames from its own surface, which startPreview adds to
        // the session.
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setProfile(CamcorderProfile.get(id, recordProfile(id)));
        recorder.setOrientationHint(CaptureActivity.getRecordRotation(front));
    }

    @Override
    public void startRecording(MediaRecorder recorder) throws Exception {
        // MediaRecorder hands out its surface only after prepare, so the recorder must be prepared
        // before this; recorder.start then runs in onConfigured.
        startPreview(recorder);
    }

    @Override
    public void switchCamera() {
        try {
            String[] ids = manager().getCameraIdList();
            if (ids.length < 2)
                return;
            onPause();
            // Steps to the next id, wrapping: with ids 0, 1, 2 and cameraId 2 the next is 0; an id
            // missing from the list gives index -1 and so the first id.
            cameraId = ids[(Arrays.asList(ids).indexOf(cameraId) + 1) % ids.length];
            onResume();
        } catch (CameraAccessException e) {
            activity.finishWithFailure(e.getMessage());
        }
    }

    @Override
    public void setFlashMode(int flashMode) {
        this.flashMode = flashMode;
        // A running preview is restarted so its repeating request carries the new AE mode.
        if (session != null && previewing)
            startPreview(null);
    }
}
