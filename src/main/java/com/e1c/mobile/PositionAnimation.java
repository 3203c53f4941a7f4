/*
 * Moves a SlidingPanel's panelView along x on each frame by an offset interpolated between the
 * start and end offsets.
 */
package com.e1c.mobile;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides panelView horizontally between startOffset and endOffset.
 */
public final class PositionAnimation extends Animation {
    public final SlidingPanel target;
    public final float startOffset;
    public final float endOffset;
    public final int width;

    public PositionAnimation(final SlidingPanel target, final float startOffset, final float endOffset, final int width)
    {
        super();
        this.target = target;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.width = width;
    }

    @Override
    public final void applyTransformation(final float t, final Transformation transformation)
    {
        final float offset = util.MathUtils.interpolate(this.endOffset, this.startOffset, t, this.startOffset);
        final SlidingPanel panel = this.target;
        // A left-aligned panel uses the offset as x. Otherwise x is measured from parent width
        // minus width: parent 1080, width 300, offset 0 gives x = 780.
        panel.panelView.setX(offset + (!panel.isLeftAligned() ? this.target.parentView.getWidth() - this.width : 0.0F));
    }
}
