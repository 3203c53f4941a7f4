/*
 * Removes the corner image from the activity's overlay in two steps. Action 0 only reschedules the
 * task on the UI thread with action 1, and any other action does the removal. Clearing the field
 * after the view is removed makes a repeat run do nothing.
 */
package com.e1c.mobile.recogn;

import android.widget.ImageView;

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
                listener.activity.runOnUiThread(new CaptureOverlayTask(listener, 1));
                break;
            default:
                CaptureActivity captureActivity = listener.activity;
                ImageView imageView = captureActivity.cornerImage;
                if (imageView != null) {
                    captureActivity.overlayLayout.removeView(imageView);
                    captureActivity.cornerImage = null;
                }
                break;
        }
    }
}
