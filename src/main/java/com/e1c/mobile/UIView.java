package com.e1c.mobile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import com.e1c.mobile.anim.AnimationSet;

/**
 * A view of the native platform. The platform places it and its children (setBounds), colors its
 * background and border, and animates those through animateTo.
 */
public class UIView extends ViewGroup implements IView {

    /** Tells the platform that the animation given this handle ended; finished is false if cancelled. */
    public static native void NativeOnAnimationEnd(long handle, boolean finished);

    final Paint border = new Paint();
    private AnimationSet animations;

    public UIView(Context context) {
        super(context);
        border.setStyle(Paint.Style.STROKE);
        border.setColor(Color.TRANSPARENT);
        setWillNotDraw(false);
    }

    @Override
    public void setBounds(float left, float top, float right, float bottom) {
        layout(Math.round(left), Math.round(top), Math.round(right), Math.round(bottom));
    }

    @Override
    public void setBorderColor(int argb) {
        border.setColor(argb);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children keep the bounds the platform gave them.
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0.5f, 0.5f, getWidth() - 0.5f, getHeight() - 0.5f, border);
    }

    /**
     * The platform's entry: animates the bounds, background and border color to the given values over
     * duration ms. A property whose handle is 0 is left alone; each other handle is reported once
     * through NativeOnAnimationEnd. A running animation is cancelled first.
     */
    public void animateTo(long duration, long boundsHandle, float left, float top, float right, float bottom,
                          long backgroundHandle, int background, long borderHandle, int borderColor) {
        if (animations != null)
            animations.end(false);
        final AnimationSet set = new AnimationSet(this);
        set.endLeft = left;
        set.endTop = top;
        set.endRight = right;
        set.endBottom = bottom;
        set.endBackground = background;
        set.endBorderColor = borderColor;
        if (boundsHandle != 0L) {
            final BoundsAnimation bounds = new BoundsAnimation();
            bounds.view = this;
            bounds.startLeft = bounds.left = getLeft();
            bounds.startTop = bounds.top = getTop();
            bounds.startRight = bounds.right = getRight();
            bounds.startBottom = bounds.bottom = getBottom();
            bounds.endLeft = left;
            bounds.endTop = top;
            bounds.endRight = right;
            bounds.endBottom = bottom;
            set.add(bounds, boundsHandle);
        }
        if (backgroundHandle != 0L) {
            final int from = getBackground() instanceof ColorDrawable ? ((ColorDrawable) getBackground()).getColor() : Color.TRANSPARENT;
            set.add(new ColorFadeAnimation(from, background, this), backgroundHandle);
        }
        if (borderHandle != 0L)
            set.add(new BorderColorAnimation(border.getColor(), borderColor, this), borderHandle);
        set.setDuration(duration);
        animations = set;
        startAnimation(set);
    }
}
