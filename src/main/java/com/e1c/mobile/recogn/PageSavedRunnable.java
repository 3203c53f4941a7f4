/*
 * Holds the page index, path and result given at construction and hands them to onPageSaved when
 * run, on whichever thread it is posted to.
 */
package com.e1c.mobile.recogn;

/**
 * Writes a series page's result on the worker thread.
 */
public final class PageSavedRunnable implements Runnable {
    public final CaptureActivity activity;
    public final String path;
    public final String scanningResult;
    public final int index;

    public PageSavedRunnable(CaptureActivity activity, String path, String scanningResult, int index) {
        this.activity = activity;
        this.path = path;
        this.scanningResult = scanningResult;
        this.index = index;
    }

    @Override
    public final void run() {
        activity.onPageSaved(index, path, scanningResult);
    }
}
