/*
 * A frame layout that turns its content around its centre. setRotation stores the angle and
 * requests a layout, and onMeasure swaps the measure specs for quarter turns. onLayout then
 * applies the stored rotation with the pivot at the centre.
 */
package com.e1c.mobile.recogn;

import android.content.Context;
import android.widget.FrameLayout;

public final class RotatableFrameLayout extends FrameLayout {
    public float rotation;

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Half of each size, so a 1080x1920 layout pivots at (540, 960).
        setPivotX(getWidth() >> 1);
        setPivotY(getHeight() >> 1);
        super.setRotation(rotation);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A quarter turn swaps width and height
        if (rotation == 90.0f || rotation == 270.0f) {
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public RotatableFrameLayout(Context context) {
        super(context);
    }

    @Override
    public final void setRotation(float rotation) {
        this.rotation = rotation;
        requestLayout();
    }
}
