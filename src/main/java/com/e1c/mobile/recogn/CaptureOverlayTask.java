package com.e1c.mobile.recogn;

import android.widget.ImageView;

/**
 * Runnable with two steps: action 0 only hands off to the UI thread, and any other action removes
 * the corner image from the overlay.
 */
public final class CaptureOverlayTask implements Runnable {
    public final int action;
    public final OverlayAnimationListener listener;

    public CaptureOverlayTask(OverlayAnimationListener listener, int action) {
        this.action = action;
        this.listener = listener;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                // Re-run on the UI thread as the removal step
                CaptureOverlayTask task = new CaptureOverlayTask(listener, 1);
                CaptureActivity captureActivity = listener.activity;
                captureActivity.runOnUiThread(task);
                break;
            default:
                int[] rotateIconIds = CaptureActivity.rotateIconIds;
                CaptureActivity captureActivity2 = listener.activity;
                ImageView imageView = captureActivity2.cornerImage;
                // The null check and the reset below make a repeated removal do nothing.
                if (imageView != null) {
                    captureActivity2.overlayLayout.removeView(imageView);
                    captureActivity2.cornerImage = null;
                }
                break;
        }
    }
}
