/*
 * Animation that changes a SlidingPanel container's width linearly from startWidth to endWidth,
 * keeps its height, and positions the container and its two child views on each frame.
 * Left-aligned panels stay at leftX with both children at 0. Right-aligned panels keep their right
 * edge at rightX and offset each child by the container width minus a target width. Direction 0
 * offsets firstView by startWidth and secondView by endWidth; any other value swaps them.
 */
package com.e1c.mobile;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class PanelSlideAnimation extends Animation {

    public final SlidingPanel panel;

    public final int        endWidth;
    public final int        startWidth;

    public final float leftX;
    public final float rightX;

    public final int direction;

    public PanelSlideAnimation(SlidingPanel panel, int endWidth, int startWidth, float leftX, float rightX, int direction) {
        this.direction = direction;
        this.panel = panel;
        this.endWidth = endWidth;
        this.startWidth = startWidth;
        this.leftX = leftX;
        this.rightX = rightX;
    }

    @Override
    public final void applyTransformation(float t, Transformation transformation) {
        switch (direction) {
            case 0:
                // T 0.25, start 400 and end 0 give (int)(-100) + 400, so 300.
                int width = (int)(t * (this.endWidth - this.startWidth)) + this.startWidth;
                SlidingPanel.setSize(this.panel.container, width, this.panel.container.getLayoutParams().height);
                // Left-aligned panels keep their left edge at leftX, so the children need no
                // offset.
                if (this.panel.isLeftAligned()) {
                    this.panel.container.setX(this.leftX);
                    this.panel.firstView.setX(0f);
                    this.panel.secondView.setX(0f);
                } else {
                    // Right-aligned panels keep their right edge at rightX, using the container's
                    // current laid-out width.
                    this.panel.container.setX(this.rightX - this.panel.container.getWidth());
                    // With the container 300 wide, start 400 and end 0, firstView goes to -100 and
                    // secondView to 300. A child exactly as wide as its subtracted width ends
                    // flush with the container's right edge.
                    this.panel.firstView.setX((float)this.panel.container.getWidth() - this.startWidth);
                    this.panel.secondView.setX((float)this.panel.container.getWidth() - this.endWidth);
                }
                break;

                default:
                    width = (int)(t * (this.endWidth - this.startWidth)) + this.startWidth;
                    SlidingPanel.setSize(this.panel.container, width, this.panel.container.getLayoutParams().height);
                    if (this.panel.isLeftAligned()) {
                        this.panel.container.setX(this.leftX);
                        this.panel.firstView.setX(0f);
                        this.panel.secondView.setX(0f);
                    } else {
                        this.panel.container.setX(this.rightX - this.panel.container.getWidth());
                        // Offsets are swapped relative to direction 0: firstView uses endWidth and
                        // secondView uses startWidth.
                        this.panel.firstView.setX((float)this.panel.container.getWidth() - this.endWidth);
                        this.panel.secondView.setX((float)this.panel.container.getWidth() - this.startWidth);
                    }
        }
    }
}
