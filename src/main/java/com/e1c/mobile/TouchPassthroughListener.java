/*
 * Touches inside region are left to the view. Others are rerouted to App.sActivity, shifted by the
 * screen offset between the two root views.
 */
package com.e1c.mobile;

import android.graphics.Region;
import android.view.MotionEvent;
import android.view.View;

public final class TouchPassthroughListener implements View.OnTouchListener
{
    public final Region region;

    public TouchPassthroughListener(Region region) {
        this.region = region;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // The event's float coordinates are rounded to whole pixels, since Region.contains takes
        // ints.
        int x = Math.round(event.getX());
        int y = Math.round(event.getY());
        if (this.region.contains(x, y))
            return false;

        // Forward touches outside the region to the main activity in its coordinates
        if (App.sActivity != null) {
            int[] viewLocation = new int[2];
            int[] activityLocation = new int[2];
            view.getRootView().getLocationOnScreen(viewLocation);
            App.sActivity.getWindow().getDecorView().getRootView().getLocationOnScreen(activityLocation);
            // With the view's root at (100, 200) and the activity's root at (0, 0), a touch at
            // (10, 10) is delivered at (110, 210). The event object itself is shifted.
            event.offsetLocation(viewLocation[0] - activityLocation[0], viewLocation[1] - activityLocation[1]);
            App.sActivity.dispatchTouchEvent(event);
        }

        // The touch is consumed even when App.sActivity is null, so outside touches are then
        // dropped.
        return true;
    }
}
