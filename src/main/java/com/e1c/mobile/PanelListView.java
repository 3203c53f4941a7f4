/*
 * ListView for a SlidingPanel that ignores touches while the panel animates and fixes its height
 * to the distance between the panel's listTop and listBottom positions.
 */
package com.e1c.mobile;

import android.view.MotionEvent;
import android.widget.ListView;

public final class PanelListView extends ListView {

    public final SlidingPanel panel;

    public PanelListView(SlidingPanel panel) {
        super(panel.context);
        this.panel = panel;
    }

    @Override
    public final boolean awakenScrollBars() { return super.awakenScrollBars(); }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // Returning true while animating consumes the event without passing it to the list.
        return (SlidingPanel.isAnimating(this.panel)) ||
                (super.dispatchTouchEvent(event));
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // ListTop 100 and listBottom 600 measure exactly 500 tall, whatever height the parent
        // offers.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(this.panel.listBottom.position - this.panel.listTop.position,
                                                                      MeasureSpec.EXACTLY));
    }
}
