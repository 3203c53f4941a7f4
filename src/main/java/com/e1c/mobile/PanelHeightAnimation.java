/*
 * Animation that changes a SlidingPanel container's height linearly from startHeight to endHeight
 * and keeps its width. For bottom-aligned panels it also moves the container's Y and updates the
 * children on each frame. Both direction branches compute the same height and differ only in Y.
 * Direction 0 subtracts from targetY only the growth beyond startHeight; any other value puts the
 * container's bottom edge at targetY.
 */
package com.e1c.mobile;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class PanelHeightAnimation extends Animation {

    public final SlidingPanel panel;

    public final int     endHeight;
    public final int     startHeight;

    public final float targetY;

    public final int direction;

    public PanelHeightAnimation(SlidingPanel panel, int endHeight, int startHeight, float targetY, int direction) {
        this.direction = direction;
        this.panel = panel;
        this.endHeight = endHeight;
        this.startHeight = startHeight;
        this.targetY = targetY;
    }

    @Override
    public final void applyTransformation(float t, Transformation transformation) {

        switch (direction) {
            case 0:
                // Start 100, end 300 and t 0.5 give 200; the product is truncated to an int before
                // startHeight is added.
                int height = (int)(t * (this.endHeight - this.startHeight)) + this.startHeight;
                SlidingPanel.setSize(this.panel.container, this.panel.container.getLayoutParams().width, height);
                if (this.panel.alignBottom) {
                    // Shifted up by the growth beyond startHeight, so targetY 500, height 300 and
                    // startHeight 100 give Y 300.
                    this.panel.container.setY(this.targetY - (this.panel.container.getHeight() - this.startHeight));
                    SlidingPanel.updateChildren(this.panel);
                }
                break;

                default:
                    // Same height as direction 0, for example start 300, end 100 and t 0.25 give
                    // 250.
                    height = this.startHeight + (int)(t * (this.endHeight - this.startHeight));
                    SlidingPanel.setSize(this.panel.container, this.panel.container.getLayoutParams().width, height);
                    if (this.panel.alignBottom) {
                        // TargetY 500 and height 300 give Y 200, so the bottom edge sits at
                        // targetY.
                        this.panel.container.setY(this.targetY - this.panel.container.getHeight());
                        SlidingPanel.updateChildren(this.panel);
                    }
        }
    }
}
