package com.e1c.mobile.host;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.os.Handler;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;

/**
 * Stand-in for a Camera2 capture session of ShadowCamera2Device: it keeps the repeating request
 * (what the preview or recording runs with), and a capture puts a picture into each ImageReader it
 * targets (ShadowJpegReader's surface; ShadowJpegImage gives its JPEG).
 */
@Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
public class ShadowCamera2Session extends ShadowCameraCaptureSessionImpl {

    public CaptureRequest repeating;

    @Implementation
    @Override
    protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
        repeating = request;
        return 1;
    }

    @Implementation
    @Override
    protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
        for (Surface target : request.getTargets())
            if (target.getClass() != Surface.class)   // an ImageReader's (Robolectric's own kind of Surface)
                target.unlockCanvasAndPost(target.lockCanvas(null));
        return 1;
    }
}
