package barcode;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.barcode.DecodeHandler;

import com.google.zxing.client.android.CaptureActivity;

import java.util.EnumMap;
import java.util.concurrent.CountDownLatch;

/**
 * The decode thread: runs a looper with a DecodeHandler for the requested format codes. handler
 * is set once handlerInitLatch opens.
 */
public final class DecodeWorkerThread extends Thread {

    public final CountDownLatch handlerInitLatch = new CountDownLatch(1);
    public Handler handler;
    private final CaptureActivity activity;
    private final View viewfinder;
    private final int[] decodeTypes;

    public DecodeWorkerThread(CaptureActivity activity, View viewfinder, int[] decodeTypes) {
        super("DecodeWorkerThread");
        this.activity = activity;
        this.viewfinder = viewfinder;
        this.decodeTypes = decodeTypes;
    }

    @Override
    public void run() {
        Looper.prepare();
        EnumMap<ScanHint, Object> hints = new EnumMap<>(ScanHint.class);
        hints.put(ScanHint.BARCODE_TYPE, decodeTypes);
        // The viewfinder shows the points the readers find on their way.
        hints.put(ScanHint.NEED_RESULT_POINT_CALLBACK, viewfinder);
        handler = new DecodeHandler(activity, hints);
        handlerInitLatch.countDown();
        Looper.loop();
    }
}
