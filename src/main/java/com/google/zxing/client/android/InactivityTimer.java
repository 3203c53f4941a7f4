package com.google.zxing.client.android;

/**
 * Closes the barcode screen after five minutes without a read; restart() restarts the count.
 */
public final class InactivityTimer implements Runnable {

    private final CaptureActivity activity;

    InactivityTimer(CaptureActivity activity) {
        this.activity = activity;
    }

    public void restart() {
        activity.viewfinderView.removeCallbacks(this);
        activity.viewfinderView.postDelayed(this, 5 * 60 * 1000L);
    }

    @Override
    public void run() {
        activity.finish();
    }
}
