package com.e1c.mobile;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Follows the device's physical turn for the capture screens, whose window keeps one orientation
 * while their controls turn upright.
 */
public final class OrientationListener extends OrientationEventListener {
    public final com.e1c.mobile.recogn.CaptureActivity recognActivity;

    /**
     * The document scanner: sets its screen orientation and the turn it starts from.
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

    @Override
    public void onOrientationChanged(int degrees) {
        if (degrees != ORIENTATION_UNKNOWN && recognActivity != null)
            turnRecognControls(recognActivity, degrees);
    }

    /**
     * A device turned clockwise by degrees shows the window turned back by as much: the controls
     * follow with animateRotation, and the placed ones get their placement again.
     */
    private static void turnRecognControls(com.e1c.mobile.recogn.CaptureActivity a, int degrees) {
        int rotation = (360 - (degrees + 45) / 90 * 90) % 360;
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
            a.lightButton.setLayoutParams(a.buildRetakeParams());
        if (a.headerView != null)
            a.headerView.setLayoutParams(a.buildFilterParams());
        if (a.messageText != null)
            a.messageText.setLayoutParams(a.buildBottomParams());
        a.adjustPhotoMargins();
        if (a.dialog != null && a.dialog.isShowing())
            a.adjustDialog(a.dialog, to, false);
    }
}
