/*
 * Handles filter buttons. Releasing an unselected button moves the highlight to it and extracts
 * the current page again with that button's filter.
 */
package com.e1c.mobile.recogn;

import android.view.MotionEvent;
import android.view.View;

/**
 * A filter button: releasing it selects its filter (the view id) and extracts the page again.
 */
public final class ButtonTouchListener implements View.OnTouchListener {
    public final CaptureActivity activity;

    public ButtonTouchListener(CaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        CaptureActivity a = activity;
        // Other actions, and taps on the button that is already selected, are consumed with no
        // effect.
        if (event.getAction() != MotionEvent.ACTION_UP || a.selectedFilterView == view)
            return true;
        if (a.selectedFilterView != null) {
            a.selectedFilterView.setSelected(false);
            a.selectedFilterView.setAlpha(0.6f);
        }
        view.setSelected(true);
        view.setAlpha(1.0f);
        a.selectedFilterView = view;
        Gallery.Item page = a.currentPage;
        // The view id serves as the index into postprocessingFilters below.
        page.filterIndex = view.getId();
        // Rotation is counted in quarter turns and wrapped to 0–3, so a page rotation of 3 plus a
        // rotateIndex of 2 gives 1.
        CaptureActivity.extractDocumentEx(a.nativeObject, page.contour, (page.rotation + page.rotateIndex) % 4,
            a.postprocessingFilters[page.filterIndex]);
        return true;
    }
}
