/*
 * On every layout pass in multi-window mode, maps the display rotation to a screen orientation. It
 * then rotates the activity's mainLayout to match and records the orientation in
 * previousOrientation.
 */
package com.e1c.mobile;

import android.content.pm.ActivityInfo;
import android.view.ViewTreeObserver;

/**
 * In multi-window mode only, counter-rotates mainLayout when the display orientation changes.
 */
public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    public final CaptureActivity activity;

    public LayoutListener(CaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onGlobalLayout() {
        if (this.activity.isInMultiWindowMode()) {
            // Rotation is read from App.sActivity's display, not from this.activity's.
            final int orientation = Utils.rotationToOrientation(App.sActivity.getWindowManager().getDefaultDisplay().getRotation());
            // Comparing with previousOrientation skips the repeated setRotation on every layout pass.
            if (this.activity.previousOrientation != orientation) {
                // Landscape gives -90 and reverse portrait -180. An orientation outside the four
                // cases leaves the rotation as it is but is still recorded below.
                switch (orientation) {
                    case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                        this.activity.mainLayout.setRotation(-90.0F);
                        break;
                    case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                        this.activity.mainLayout.setRotation(0.0F);
                        break;
                    case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                        this.activity.mainLayout.setRotation(-270.0F);
                        break;
                    case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                        this.activity.mainLayout.setRotation(-180.0F);
                }
                this.activity.previousOrientation = orientation;
            }
        }
    }
}
