package com.e1c.mobile.recogn;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * The back camera of the scanner (android.hardware.Camera): preview frames go to the recognition
 * engine, shots to the activity. The activity itself releases the camera (onPause, leaving
 * detection), so every callback checks that it is still there.
 */
public final class CameraController implements Camera.PreviewCallback, Camera.PictureCallback, Camera.AutoFocusCallback {
    public final CaptureActivity activity;
    public Camera camera;
    public Camera.Parameters cameraParameters;
    /**
     * True while no shot can be taken: no preview runs.
     */
    public boolean paused = true;
    public boolean focusing;
    /**
     * Set while the engine works on a preview frame; frames are dropped meanwhile.
     */
    public boolean detecting;

    public CameraController(CaptureActivity activity) {
        this.activity = activity;
    }

    public final void open(int screenOrientation, CameraPreview preview) {
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            if (camera == null)
                return;
        }
        cameraParameters = camera.getParameters();
        Camera.Size best = null;
        for (Camera.Size size : cameraParameters.getSupportedPreviewSizes()) {
            if (best == null || size.width * size.height > best.width * best.height)
                best = size;
        }
        cameraParameters.setPreviewSize(best.width, best.height);
        camera.setParameters(cameraParameters);
        activity.previewWidth = best.width;
        activity.previewHeight = best.height;
        // The back camera's sensor is mounted a quarter turn from the natural orientation, as the
        // contour mapping in onResultPreviewRecognition assumes.
        camera.setDisplayOrientation((450 - 90 * screenOrientation) % 360);
        detecting = false;
        focusing = false;
        bind(preview.getHolder());
    }

    /**
     * Shows the preview on the holder's surface and starts it.
     */
    public final void bind(SurfaceHolder holder) {
        if (camera == null)
            return;
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
        paused = false;
    }

    public final boolean hasFlash() {
        if (cameraParameters == null)
            return false;
        List<String> modes = cameraParameters.getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public final void setLight(boolean on) {
        if (camera == null || !hasFlash())
            return;
        cameraParameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(cameraParameters);
    }

    /**
     * true takes a shot (a new page when there is no current one); false only focuses.
     */
    public final void requestCapture(boolean shot) {
        if (camera == null || paused)
            return;
        if (!shot) {
            focusing = true;
            camera.autoFocus(this);
            return;
        }
        CaptureActivity a = activity;
        a.busy = true;
        // A new page joins the pages that onDestroy reports.
        if (a.currentPage == null) {
            CaptureGalleryAdapter adapter = a.pageAdapter;
            a.currentPage = new Gallery.Item(0, adapter.tmpDir, false, a.rotateIndex);
            adapter.items.add(a.currentPage);
            adapter.notifyItemInserted(adapter.items.size() - 1);
        }
        paused = true;
        camera.takePicture(null, null, this);
    }

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        focusing = false;
    }

    @Override
    public final void onPictureTaken(byte[] data, Camera camera) {
        // The preview stops for a shot; in a series the camera stays for the next one.
        if (this.camera != null) {
            this.camera.startPreview();
            paused = false;
        }
        activity.onPhotoBytes(data);
    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        CaptureActivity a = activity;
        if (detecting || paused || a.busy || a.mode != CaptureActivity.RECOGN_MODE_DETECTION)
            return;
        detecting = true;
        CaptureActivity.processPreview(a.nativeObject, data, a.screenOrientation, 0);
    }
}
