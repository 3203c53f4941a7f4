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

    /** The running screen. */
    public static CaptureActivity W;

    public CaptureHandler v;
    public ViewfinderView w;
    public TextView x;
    public InactivityTimer z;
    public BeepManager A;
    public RelativeLayout C;
    public ImageView D_3;
    public String E;
    public Canvas O;
    public Paint P;
    public CameraManager cameraManager;

    /** Draws the line from a to b, both scaled, when both are known. */
    public static void f(Canvas canvas, Paint paint, BarcodePoint a, BarcodePoint b, float scale) {
        if (a != null && b != null)
            canvas.drawLine(a.x * scale, a.y * scale, b.x * scale, b.y * scale, paint);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        W = this;
        setContentView(R.layout.barcode_capture);
        w = findViewById(R.id.barcode_viewfinder);
        x = findViewById(R.id.barcode_status);
        C = findViewById(R.id.barcode_result_layer);
        D_3 = findViewById(R.id.barcode_thumbnail);
        O = new Canvas();
        P = new Paint();
        P.setColor(0xFF00E000);
        z = new InactivityTimer(this);
        A = new BeepManager();
        A.activity = this;
        E = getIntent().getStringExtra(EXTRA_PROMPT);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.barcode_root), new InsetPaddingListener());
    }

    @Override
    protected void onResume() {
        super.onResume();
        A.initBeepSound();
        cameraManager = new CameraManager(this, ((SurfaceView) findViewById(R.id.barcode_preview)).getHolder());
        int[] types = getIntent().getIntArrayExtra(EXTRA_FORMATS);
        if (types == null) {
            types = new int[17];
            for (int i = 0; i < types.length; i++)
                types[i] = i + 1;
        }
        v = new CaptureHandler(this, cameraManager, types);
        v.sendEmptyMessage(2131230888);
        z.b();
    }

    @Override
    protected void onPause() {
        CaptureHandler handler = v;
        if (handler != null) {
            v = null;
            try {
                handler.decodeThread.handlerInitLatch.await();
                Message.obtain(handler.decodeThread.handler, 2131230879).sendToTarget();
                handler.decodeThread.join(500L);
            } catch (InterruptedException ignored) {
            }
            handler.removeMessages(2131230821);
            handler.removeMessages(2131230820);
            handler.removeMessages(2131230888);
        }
        cameraManager.close();
        w.removeCallbacks(z);
        super.onPause();
    }
}
