package com.e1c.mobile;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Follows the device's turn while a capture screen keeps the window in portrait, so the screen
 * can turn its controls instead.
 */
public final class OrientationListener extends OrientationEventListener {

    // --- multimedia capture screen (com.e1c.mobile.CaptureActivity) ---
    public CaptureActivity activity;
    /** The current angle in display-rotation terms (0, 90, 180, 270), as CaptureActivity.origin. */
    public int angle;

    public OrientationListener(Context context, CaptureActivity activity) {
        super(context);
        this.activity = activity;
        this.angle = CaptureActivity.initialOrientation;
    }

    /**
     * Sensor degrees run opposite to display rotation: a device turned to 270 degrees shows the
     * display at rotation 90. Each angle is taken to the nearest quarter turn.
     */
    public static int toDisplayAngle(int degrees) {
        return (360 - degrees + 45) / 90 % 4 * 90;
    }

    public void onCaptureOrientationChanged(int degrees) {
        int to = toDisplayAngle(degrees);
        if (to != angle) {
            activity.rotateViews(angle, to);
            CaptureActivity.origin = to;
            angle = to;
        }
    }
    // --- end of the multimedia capture screen's part ---

    @Override
    public void onOrientationChanged(int degrees) {
        if (degrees == ORIENTATION_UNKNOWN)
            return;
        if (activity != null)
            onCaptureOrientationChanged(degrees);
    }
}
