package com.e1c.mobile;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a sliding panel's width; direction 0 and every other value differ only in how
 * right-aligned children are offset.
 */
public final class PanelSlideAnimation extends Animation {

    public final SlidingPanel panel;

    public final int        fromSize;
    public final int        toSize;

    public final float startX;
    public final float endX;

    public final int direction;

    public PanelSlideAnimation(SlidingPanel panel, int fromSize, int toSize, float startX, float endX, int direction) {
        this.direction = direction;
        this.panel = panel;
        this.fromSize = fromSize;
        this.toSize = toSize;
        this.startX = startX;
        this.endX = endX;
    }

    @Override
    public final void applyTransformation(float t, Transformation transformation) {
        switch (direction) {
            case 0:
                // Starts at toSize and reaches fromSize at t=1; with fromSize 300, toSize 100 and
                // t 0.5 this gives 200.
                int width = (int)(t * (float)(this.fromSize - this.toSize)) + this.toSize;
                SlidingPanel.setSize(this.panel.container, width, this.panel.container.getLayoutParams().height);
                // Left-aligned panels keep their left edge at startX, so the children need no
                // offset.
                if (this.panel.isLeftAligned()) {
                    this.panel.container.setX(this.startX);
                    this.panel.firstView.setX(0f);
                    this.panel.secondView.setX(0f);
                } else {
                    // Right-aligned panels keep their right edge at endX, using the container's
                    // current laid-out width.
                    this.panel.container.setX(this.endX - (float)this.panel.container.getWidth());
                    this.panel.firstView.setX((float)this.panel.container.getWidth() - (float)this.toSize);
                    this.panel.secondView.setX((float)this.panel.container.getWidth() - (float)this.fromSize);
                }
                break;

                default:
                    width = (int)(t * (float)(this.fromSize - this.toSize)) + this.toSize;
                    SlidingPanel.setSize(this.panel.container, width, this.panel.container.getLayoutParams().height);
                    if (this.panel.isLeftAligned()) {
                        this.panel.container.setX(this.startX);
                        this.panel.firstView.setX(0f);
                        this.panel.secondView.setX(0f);
                    } else {
                        this.panel.container.setX(this.endX - (float)this.panel.container.getWidth());
                        this.panel.firstView.setX((float)this.panel.container.getWidth() - (float)this.fromSize);
                        this.panel.secondView.setX((float)this.panel.container.getWidth() - (float)this.toSize);
                    }
        }
    }
}
