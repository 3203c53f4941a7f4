/*
 * A LinearLayout tied to a SlidingPanel. While the panel is sliding, it takes every touch away
 * from its children and forces its width to the panel's width. Otherwise it measures and
 * dispatches like a plain LinearLayout.
 */
package com.e1c.mobile;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public final class CustomLinearLayout extends LinearLayout {
    public final SlidingPanel state;

    public CustomLinearLayout(final SlidingPanel state, final App context) {
        super(context);
        this.state = state;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        return SlidingPanel.isSliding(this.state);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpec;
        if (SlidingPanel.isSliding(this.state)) {
            // EXACTLY fixes the width to panelSize.width whatever the parent offers.
            widthSpec = View.MeasureSpec.makeMeasureSpec(this.state.panelSize.width, View.MeasureSpec.EXACTLY);
        } else {
            widthSpec = widthMeasureSpec;
        }

        super.onMeasure(widthSpec, heightMeasureSpec);
    }
}
