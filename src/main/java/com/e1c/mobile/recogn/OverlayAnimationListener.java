/*
 * Starts removing the corner image when an animation ends, by posting a CaptureOverlayTask to the
 * root layout rather than removing the view inside the animation callback. Start and repeat events
 * are ignored.
 */
package com.e1c.mobile.recogn;

import android.view.animation.Animation;

public final class OverlayAnimationListener implements Animation.AnimationListener {
    public final CaptureActivity activity;

    public OverlayAnimationListener(CaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animation anim) {
        activity.rootLayout.post(new CaptureOverlayTask(this, 0));
    }

    @Override
    public final void onAnimationRepeat(Animation anim) {
    }

    @Override
    public final void onAnimationStart(Animation anim) {
    }
}
