package com.e1c.mobile;

import android.graphics.Color;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.e1c.mobile.anim.AnimationSet;

/**
 * Fades the view background from fromColor to toColor, channel by channel. handle holds the
 * value passed to NativeOnAnimationEnd.
 */
public final class ColorFadeAnimation extends Animation implements AnimationTimed
{
    public int currentColor;
    public final int fromColor;
    public final int toColor;
    public final IView view;
    public long handle;

    public ColorFadeAnimation(int fromColor, int toColor, IView view) {
        this.fromColor = fromColor;
        this.currentColor = fromColor;
        this.toColor = toColor;
        this.view = view;
        super.setFillBefore(false);
    }

    @Override
    public final boolean isRunning() {
        return true;
    }

    @Override
    public final int getState() {
        return 2;
    }

    @Override
    public final void setHandle(long handle) {
        this.handle = handle;
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }

    @Override
    public boolean willChangeTransformationMatrix() {
        return false;
    }

    @Override
    public final void applyTransformation(float t, Transformation transformation) {
        // Unsigned shift keeps alpha in 0–255 even when the top bit is set; a signed shift would
        // make it negative. The other channels are masked instead.
        int fromAlpha = this.fromColor >>> 24;
        int fromRed = this.fromColor >> 16 & 0xFF;
        int fromGreen = this.fromColor >> 8 & 0xFF;
        int fromBlue = this.fromColor & 0xFF;
        int toAlpha = this.toColor >>> 24;
        int toRed = this.toColor >> 16 & 0xFF;
        int toGreen = this.toColor >> 8 & 0xFF;
        int toBlue = this.toColor & 0xFF;
        // Linear per channel and truncated. Example: red 0 to 255 at t=0.5 gives 127.
        this.currentColor = Color.argb(
                (int)((toAlpha - fromAlpha) * t + fromAlpha),
                (int)((toRed - fromRed) * t + fromRed),
                (int)((toGreen - fromGreen) * t + fromGreen),
                (int)((toBlue - fromBlue) * t + fromBlue));
        this.view.setBackgroundColor(this.currentColor);
    }

    @Override
    public final void onSetEnd(AnimationSet set, boolean finished) {
        // handle 0 means the end has already been reported. Resetting it keeps the native end
        // callback to at most once per setHandle. The set's final color is applied before notifying.
        if (this.handle != 0L) {
            set.view.setBackgroundColor(set.endBackground);
            UIView.NativeOnAnimationEnd(this.handle, finished);
            this.handle = 0L;
        }
    }
}
