/*
 * Animates an IView's rectangle. Each frame interpolates only the edges whose start and end
 * differ, then passes all four current edges to setBounds. When its AnimationSet ends, it applies
 * the set's end bounds and notifies native code once per handle. The caller sets the public
 * fields. left, top, right and bottom must already hold the start values, because edges that don't
 * move are never written here.
 */
package com.e1c.mobile;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.e1c.mobile.anim.AnimationSet;

public final class BoundsAnimation extends Animation implements AnimationTimed
{
    public long handle;
    public IView view;
    public float startLeft;
    public float startTop;
    public float startRight;
    public float startBottom;
    public float endLeft;
    public float endTop;
    public float endRight;
    public float endBottom;
    public float left;
    public float top;
    public float right;
    public float bottom;

    @Override
    public final boolean isRunning() {
        return false;
    }

    @Override
    public final int getState() {
        return 8;
    }

    @Override
    public final void setFillAfter(boolean fillAfter) {
    }

    @Override
    public final void setHandle(long handle) {
        this.handle = handle;
    }

    @Override
    public boolean willChangeTransformationMatrix() {
        return false;
    }

    @Override
    public final void applyTransformation(float t, Transformation transformation) {
        // An edge with equal start and end is skipped and keeps whatever its field already holds.
        if (this.startLeft != this.endLeft)
            this.left = util.MathUtils.interpolate(this.endLeft, this.startLeft, t, this.startLeft);

        if (this.startTop != this.endTop)
            this.top = util.MathUtils.interpolate(this.endTop, this.startTop, t, this.startTop);

        if (this.startRight != this.endRight)
            this.right = util.MathUtils.interpolate(this.endRight, this.startRight, t, this.startRight);

        if (this.startBottom != this.endBottom)
            this.bottom = util.MathUtils.interpolate(this.endBottom, this.startBottom, t, this.startBottom);

        // setBounds runs on every frame, even when no edge changed.
        this.view.setBounds(this.left, this.top, this.right, this.bottom);
    }

    @Override
    public final void onSetEnd(AnimationSet set, boolean finished) {
        // Applies the set's final bounds and reports the end once. handle 0 marks it as done.
        if (this.handle != 0L) {
            set.view.setBounds(set.endLeft, set.endTop, set.endRight, set.endBottom);
            UIView.NativeOnAnimationEnd(this.handle, finished);
            this.handle = 0L;
        }
    }
}
