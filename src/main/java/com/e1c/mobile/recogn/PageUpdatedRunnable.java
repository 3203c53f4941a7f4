package com.e1c.mobile.recogn;

/**
 * Redraws a page's tile once its result is written.
 */
public final class PageUpdatedRunnable implements Runnable {
    public final CaptureActivity activity;
    public final int index;

    public PageUpdatedRunnable(CaptureActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void run() {
        activity.pageAdapter.notifyItemChanged(index);
    }
}
