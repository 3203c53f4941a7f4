package com.e1c.mobile;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class PanelHeightAnimation extends Animation {

    public final SlidingPanel panel;

    public final int     fromSize;
    public final int     toSize;

    public final float targetY;

    public final int direction;

    public PanelHeightAnimation(SlidingPanel panel, int fromSize, int toSize, float targetY, int direction) {
        this.direction = direction;
        this.panel = panel;
        this.fromSize = fromSize;
        this.toSize = toSize;
        this.targetY = targetY;
    }

    @Override
    public final void applyTransformation(float t, Transformation transformation) {

        switch (direction) {
            case 0:
                // Goes from toSize at t=0 to fromSize at t=1; 100 to 300 gives 200 at t=0.5.
                int height = (int)(t * (float)(this.fromSize - this.toSize)) + this.toSize;
                SlidingPanel.setSize(this.panel.container, this.panel.container.getLayoutParams().width, height);
                // Only bottom-aligned panels move; others keep their top fixed.
                if (this.panel.alignBottom) {
                    // Shifted up by the growth beyond toSize, so targetY 500, height 300 and
                    // toSize 100 give Y 300.
                    this.panel.container.setY(this.targetY - (float)(this.panel.container.getHeight() - this.toSize));
                    SlidingPanel.updateChildren(this.panel);
                }
                break;

                default:
                    height = this.toSize + (int)(t * (float)(this.fromSize - this.toSize));
                    SlidingPanel.setSize(this.panel.container, this.panel.container.getLayoutParams().width, height);
                    if (this.panel.alignBottom) {
                        // Here the bottom edge is held at targetY instead.
                        this.panel.container.setY(this.targetY - (float)(this.panel.container.getHeight()));
                        SlidingPanel.updateChildren(this.panel);
                    }
        }
    }
}
