/*
 * An AsyncTask whose background thread sleeps for the controller's delayMillis. An interrupt ends
 * it without focusing. Only mode 1 then calls startFocus, from that same thread, and only when no
 * cancel was requested.
 */
package com.e1c.mobile;

import android.os.AsyncTask;

/**
 * Mode 1: waits the controller's delay, then starts the next autofocus unless cancelled.
 */
public final class FocusResetTask extends AsyncTask {

    public final int mode;
    public final AutoFocusController controller;

    public FocusResetTask(int mode, AutoFocusController controller) {
        this.mode = mode;
        this.controller = controller;
    }

    @Override
    protected Object doInBackground(Object[] args) {
        try {
            Thread.sleep(controller.delayMillis);
        } catch (InterruptedException e) {
            return null;
        }
        if (mode == 1 && !isCancelled())
            controller.startFocus();
        return null;
    }
}
