package com.e1c.mobile;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A full-screen layer turned as a whole: the angle is applied at layout time about the centre, and
 * a quarter turn measures with width and height swapped.
 */
public final class PreviewContainer extends FrameLayout {

    public float angle;

    public PreviewContainer(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (angle == 90.0f || angle == 270.0f)
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setPivotX(getWidth() >> 1);
        setPivotY(getHeight() >> 1);
        super.setRotation(angle);
    }

    @Override
    public void setRotation(float rotation) {
        angle = rotation;
        requestLayout();
    }
}
