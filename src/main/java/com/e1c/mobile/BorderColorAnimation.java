/*
 * Animates an IView's border color by linear interpolation of each ARGB channel over progress t,
 * setting the color on every frame. When its AnimationSet ends, it applies the set's final border
 * color and reports the end to native code once per handle.
 */
package com.e1c.mobile;

import android.graphics.Color;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.e1c.mobile.anim.AnimationSet;

/**
 * Fades the view's border color from fromColor to toColor. handle holds the value passed to
 * NativeOnAnimationEnd.
 */
public final class BorderColorAnimation extends Animation implements AnimationTimed
{
    public final int fromColor;
    public final int toColor;
    public int currentColor;
    public final IView view;
    public long handle;

    public BorderColorAnimation(int fromColor, int toColor, IView view) {
        this.fromColor = fromColor;
        this.currentColor = fromColor;
        this.toColor = toColor;
        this.view = view;
        // With fill-before off, no frame is applied before the start time, so the view keeps its
        // border until the first frame.
        super.setFillBefore(false);
    }

    @Override
    public final boolean isRunning() {
        return true;
    }

    @Override
    public final int getState() {
        // Each sibling animation returns its own value: 2 for the background fade, 4 here, 8 for
        // bounds.
        return 4;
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
        // Alpha uses the unsigned shift so that 0xFF000000 gives 255, not -1. The other channels
        // are masked with 0xFF, so a sign-extending shift is harmless for them.
        int fromAlpha = this.fromColor >>> 24;
        int fromRed = this.fromColor >> 16 & 0xFF;
        int fromGreen = this.fromColor >> 8 & 0xFF;
        int fromBlue = this.fromColor & 0xFF;
        int toAlpha = this.toColor >>> 24;
        int toRed = this.toColor >> 16 & 0xFF;
        int toGreen = this.toColor >> 8 & 0xFF;
        int toBlue = this.toColor & 0xFF;
        // Casts truncate the result. From 0xFF000000 to 0xFFFFFFFF at t=0.5, red is (255-0)*0.5+0
        // = 127.5, which becomes 127, giving 0xFF7F7F7F.
        this.currentColor = Color.argb(
                (int)((toAlpha - fromAlpha) * t + fromAlpha),
                (int)((toRed - fromRed) * t + fromRed),
                (int)((toGreen - fromGreen) * t + fromGreen),
                (int)((toBlue - fromBlue) * t + fromBlue));
        this.view.setBorderColor(this.currentColor);
    }

    @Override
    public final void onSetEnd(AnimationSet set, boolean finished) {
        // Runs only once per setHandle: handle goes back to 0 after the set's final border color
        // is applied and the native side is told.
        if (this.handle != 0L) {
            set.view.setBorderColor(set.endBorderColor);
            UIView.NativeOnAnimationEnd(this.handle, finished);
            this.handle = 0L;
        }
    }
}
