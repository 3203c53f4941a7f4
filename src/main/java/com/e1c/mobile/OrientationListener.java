package com.e1c.mobile;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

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

    // --- document scanner (com.e1c.mobile.recogn.CaptureActivity) ---
    public com.e1c.mobile.recogn.CaptureActivity recognActivity;

    /**
     * Sets the scanner's screen orientation and the turn it starts from.
     */
    public OrientationListener(Context context, com.e1c.mobile.recogn.CaptureActivity activity) {
        super(context);
        this.recognActivity = activity;
        Display display = activity.getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        Point size = new Point();
        display.getRealSize(size);
        activity.screenOrientation = rotation;
        // normalizeAngle adds no quarter turn when this is set, which is right for a device whose
        // natural orientation is portrait.
        activity.naturalLandscape = (rotation & 1) == 0 ? size.x <= size.y : size.x > size.y;
        activity.displayRotation = 90 * rotation;
        activity.deviceRotation = rotation;
    }

    /**
     * The scanner's controls follow the turn with animateRotation, and the placed ones get their
     * placement again.
     */
    public void onRecognOrientationChanged(int degrees) {
        com.e1c.mobile.recogn.CaptureActivity a = recognActivity;
        int rotation = toDisplayAngle(degrees);
        if (rotation == a.displayRotation)
            return;
        int from = a.normalizeAngle(a.displayRotation - 90 * a.screenOrientation);
        a.displayRotation = rotation;
        a.deviceRotation = rotation / 90;
        int to = a.normalizeAngle(rotation - 90 * a.screenOrientation);
        View[] controls = { a.captureButton, a.autoCaptureButton, a.lightButton, a.counterLayout, a.filtersGroup,
            a.rotateGroup, a.cropGroup };
        for (View view : controls)
            com.e1c.mobile.recogn.CaptureActivity.animateRotation(view, from, to);
        for (Object view : a.filterViews)
            com.e1c.mobile.recogn.CaptureActivity.animateRotation((View) view, from, to);
        for (Object holder : a.pageAdapter.boundHolders)
            com.e1c.mobile.recogn.CaptureActivity.animateRotation(((RecyclerView.ViewHolder) holder).itemView, from, to);
        a.pageAdapter.rotation = to;
        if (a.mainOverlay != null)
            a.mainOverlay.setRotation(to);
        if (a.contourOverlay != null)
            a.contourOverlay.setRotation(to);
        if (a.captureButton != null)
            a.captureButton.setLayoutParams(a.buildCaptureParams());
        if (a.autoCaptureButton != null)
            a.autoCaptureButton.setLayoutParams(a.buildCorner56Params());
        if (a.counterLayout != null)
            a.counterLayout.setLayoutParams(a.buildCorner64Params());
        if (a.lightButton != null)
            a.lightButton.setLayoutParams(a.buildLightParams());
        if (a.headerView != null)
            a.headerView.setLayoutParams(a.buildHeaderParams());
        if (a.messageText != null)
            a.messageText.setLayoutParams(a.buildBottomParams());
        a.adjustPhotoMargins();
        if (a.dialog != null && a.dialog.isShowing())
            a.adjustDialog(a.dialog, to, false);
    }
    // --- end of the document scanner's part ---

    @Override
    public void onOrientationChanged(int degrees) {
        if (degrees == ORIENTATION_UNKNOWN)
            return;
        if (activity != null)
            onCaptureOrientationChanged(degrees);
        if (recognActivity != null)
            onRecognOrientationChanged(degrees);
    }
}
