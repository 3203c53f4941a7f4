/*
 * Registered on the preview, it sizes the scan box to the preview's new bounds and centres it.
 */
package com.e1c.mobile.recogn;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Keeps the scan box view over the camera preview, since box points are scaled to its size.
 */
public final class PreviewLayoutListener implements View.OnLayoutChangeListener {
    public final CaptureActivity activity;

    public PreviewLayoutListener(CaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
        int oldRight, int oldBottom) {
        BoxOverlayView box = activity.scanBoxView;
        // Same size means no change; skipping it avoids setLayoutParams, which requests another
        // layout on every pass. A 1080x1440 preview gives a 1080x1440 box.
        if (box == null || box.getWidth() == right - left && box.getHeight() == bottom - top)
            return;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(right - left, bottom - top);
        params.gravity = Gravity.CENTER;
        box.setLayoutParams(params);
    }
}
