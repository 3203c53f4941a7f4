package com.google.zxing.client.android.oldcamera;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import barcode.PreviewFrame;

import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.ViewfinderView;

import java.io.IOException;

/**
 * The barcode screen's camera (android.hardware.Camera): opens it, runs its preview on the
 * screen's surface once that exists, and hands single preview frames to the decoder.
 */
public final class CameraManager implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /** The handler of the screen that uses this camera. */
    public Object captureHandler;
    public final Camera camera;
    private final CaptureActivity activity;
    private final SurfaceHolder holder;
    private Handler frameTarget;

    public CameraManager(CaptureActivity activity, SurfaceHolder holder) {
        this.activity = activity;
        this.holder = holder;
        camera = Camera.open();
        holder.addCallback(this);
        if (holder.getSurface() != null && holder.getSurface().isValid())
            surfaceCreated(holder);
    }

    /** Asks for one preview frame, delivered to target as Message(2131230819, PreviewFrame). */
    public void requestPreviewFrame(Handler target) {
        frameTarget = target;
        camera.setOneShotPreviewCallback(this);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Handler target = frameTarget;
        if (target == null)
            return;
        frameTarget = null;
        camera.setOneShotPreviewCallback(null);
        Camera.Size size = camera.getParameters().getPreviewSize();
        PreviewFrame frame = new PreviewFrame();
        frame.data = data;
        frame.width = size.width;
        frame.height = size.height;
        // The preview fills the viewfinder's area, so the frame maps axis by axis.
        ViewfinderView viewfinder = activity.viewfinderView;
        Rect crop = new Rect();
        if (viewfinder.getWidth() > 0 && viewfinder.getHeight() > 0) {
            Rect f = viewfinder.getFrame();
            crop.set(f.left * size.width / viewfinder.getWidth(), f.top * size.height / viewfinder.getHeight(),
                    f.right * size.width / viewfinder.getWidth(), f.bottom * size.height / viewfinder.getHeight());
        }
        frame.cropRect = crop;
        viewfinder.crop = crop;
        Message.obtain(target, 2131230819, frame).sendToTarget();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.w("CameraManager", e);
        }
        camera.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        camera.stopPreview();
    }

    /** Stops the preview and releases the camera. */
    public void close() {
        holder.removeCallback(this);
        camera.setOneShotPreviewCallback(null);
        camera.stopPreview();
        camera.release();
    }
}
