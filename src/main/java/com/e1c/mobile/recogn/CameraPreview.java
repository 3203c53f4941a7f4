package com.e1c.mobile.recogn;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The surface that shows the camera preview; the camera is bound to it once it exists.
 */
public final class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    public final CameraController controller;

    public CameraPreview(CameraController controller, CaptureActivity activity) {
        super(activity);
        this.controller = controller;
        getHolder().addCallback(this);
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        controller.bind(holder);
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
    }
}
