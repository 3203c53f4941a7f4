/*
 * Each run handles one post: code 0 fades the current toast over animDuration and, at the end,
 * hides the message only if toastView still holds the same view, so a newer toast shown during the
 * fade stays. Any other code puts a fresh white full-screen ImageView on overlayLayout, replacing
 * the previous cornerImage, and starts its shrink animation, whose end goes to
 * OverlayAnimationListener.
 */
package com.e1c.mobile.recogn;

import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Code 0 fades the toast out and removes it; code 1 shows a shot flying into the page counter.
 */
public final class InvisibilityRunnable implements Runnable {
    public final CaptureActivity activity;
    public final int code;

    public InvisibilityRunnable(CaptureActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public final void run() {
        final CaptureActivity a = activity;
        if (code == 0) {
            final View toast = a.toastView;
            if (toast != null) {
                toast.animate().alpha(0.0f).setDuration(a.animDuration).withEndAction(() -> {
                    if (a.toastView == toast)
                        a.hideMessageView();
                });
            }
        } else if (a.overlayLayout != null) {
            // Removing the previous frame first keeps repeated shots from stacking white frames.
            if (a.cornerImage != null)
                a.overlayLayout.removeView(a.cornerImage);
            ImageView corner = new ImageView(a);
            corner.setBackgroundColor(Color.WHITE);
            a.overlayLayout.addView(corner, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            a.cornerImage = corner;
            // The white frame shrinks into the corner that holds the page counter.
            Animation animation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f);
            // The flight lasts a fixed 300 ms, independent of animDuration.
            animation.setDuration(300L);
            animation.setAnimationListener(new OverlayAnimationListener(a));
            corner.startAnimation(animation);
        }
    }
}
