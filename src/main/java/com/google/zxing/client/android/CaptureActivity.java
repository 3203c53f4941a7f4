/*
 * Lays out the scan screen once in onCreate, and builds its camera and decoding pipeline on each
 * resume and tears it down on each pause. onResume opens a CameraManager on the preview surface,
 * builds a CaptureHandler over it with the format codes, sends the handler its first message and
 * restarts the inactivity timer, which posts on the viewfinder view. onPause stops the decode
 * thread, drops queued handler messages, closes the camera and cancels the timer. The camera is
 * therefore held only between a resume and the next pause.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import app.barcode.BeepManager;
import app.barcode.CaptureHandler;
import app.barcode.InsetPaddingListener;

import barcode.BarcodePoint;

import com.e1c.mobile.R;
import com.google.zxing.client.android.oldcamera.CameraManager;

/**
 * The barcode screen: the camera preview under the viewfinder, the status text and the layer for
 * the result thumbnail. It scans the format codes (BarcodeFormat ordinal + 1) given in the
 * starting intent's int[] extra SCAN_FORMATS (all formats when absent); CaptureHandler hands each
 * accepted read to the app's receivers. PROMPT_MESSAGE is the text shown after a read.
 */
public class CaptureActivity extends Activity {

    public static final String EXTRA_FORMATS = "SCAN_FORMATS";
    public static final String EXTRA_PROMPT = "PROMPT_MESSAGE";

    public CaptureHandler captureHandler;
    public ViewfinderView viewfinderView;
    public TextView statusView;
    public InactivityTimer inactivityTimer;
    public BeepManager beepManager;
    public RelativeLayout resultLayer;
    public ImageView thumbnailView;
    public String promptMessage;
    public Canvas thumbnailCanvas;
    public Paint pointPaint;
    public CameraManager cameraManager;

    /** Draws the line from a to b, both scaled, when both are known. */
    public static void drawLine(Canvas canvas, Paint paint, BarcodePoint a, BarcodePoint b, float scale) {
        // A missing point skips the line, so a partial result still draws its known segments.
        if (a != null && b != null)
            canvas.drawLine(a.x * scale, a.y * scale, b.x * scale, b.y * scale, paint);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_capture);
        viewfinderView = findViewById(R.id.barcode_viewfinder);
        statusView = findViewById(R.id.barcode_status);
        resultLayer = findViewById(R.id.barcode_result_layer);
        thumbnailView = findViewById(R.id.barcode_thumbnail);
        thumbnailCanvas = new Canvas();
        pointPaint = new Paint();
        // The point paint is fully opaque green (alpha FF).
        pointPaint.setColor(0xFF00E000);
        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager();
        beepManager.activity = this;
        promptMessage = getIntent().getStringExtra(EXTRA_PROMPT);
        // The root view takes the window insets as padding through InsetPaddingListener.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.barcode_root), new InsetPaddingListener());
    }

    @Override
    protected void onResume() {
        super.onResume();
        beepManager.initBeepSound();
        cameraManager = new CameraManager(this, ((SurfaceView) findViewById(R.id.barcode_preview)).getHolder());
        int[] types = getIntent().getIntArrayExtra(EXTRA_FORMATS);
        if (types == null) {
            // The default asks for codes 1 through 17: types[0] = 1, up to types[16] = 17, which
            // is ordinals 0 to 16 plus one.
            types = new int[17];
            for (int i = 0; i < types.length; i++)
                types[i] = i + 1;
        }
        // A new handler and camera are made on every resume because onPause closes both.
        captureHandler = new CaptureHandler(this, cameraManager, types);
        captureHandler.sendEmptyMessage(2131230888);
        inactivityTimer.restart();
    }

    @Override
    protected void onPause() {
        CaptureHandler handler = captureHandler;
        if (handler != null) {
            // The field is cleared before shutdown starts; a pause without an earlier resume finds
            // it null and skips the shutdown.
            captureHandler = null;
            try {
                // The stop message has to go to the decode thread's own handler, so this waits
                // until that handler exists, then gives the thread at most 500 ms to end.
                handler.decodeThread.handlerInitLatch.await();
                Message.obtain(handler.decodeThread.handler, 2131230879).sendToTarget();
                handler.decodeThread.join(500L);
            } catch (InterruptedException ignored) {
            }
            // Three message kinds still queued on the UI-side handler are removed so none of them
            // runs after the pause.
            handler.removeMessages(2131230821);
            handler.removeMessages(2131230820);
            handler.removeMessages(2131230888);
        }
        cameraManager.close();
        // The inactivity timer is removed from the viewfinder view because that is where restart()
        // posted it.
        viewfinderView.removeCallbacks(inactivityTimer);
        super.onPause();
    }
}
