/*
 * Runs camera autofocus as a repeating cycle. Each autofocus callback starts a FocusResetTask on
 * the thread-pool executor, but only while focusing is set. startFocus, cancelFocus and
 * onAutoFocus share focusing and focusTask under this object's lock. The constructor calls
 * onAutoFocus itself, so a task starts right away when the focus mode is supported. cancelFocus
 * stops the camera's focus, cancels any pending task and clears focusing, so later callbacks start
 * nothing.
 */
package com.e1c.mobile;

import android.hardware.Camera;
import android.os.AsyncTask;

import java.util.ArrayList;

public final class AutoFocusController implements Camera.AutoFocusCallback {

    /**
     * If the camera's mode is not one of these, autoFocusSupported is false and the autoFocus and
     * cancelAutoFocus calls below are skipped.
     */
    public static final ArrayList FOCUS_MODES;
    static {
        FOCUS_MODES = new ArrayList(4);
        FOCUS_MODES.add(Camera.Parameters.FOCUS_MODE_AUTO);
        FOCUS_MODES.add(Camera.Parameters.FOCUS_MODE_MACRO);
        FOCUS_MODES.add(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
    }

    public final Camera camera;
    public boolean focusing;
    public FocusResetTask focusTask;
    public long delayMillis = 1000L;
    public final boolean autoFocusSupported;

    public AutoFocusController(Camera camera) {
        this.camera = camera;
        // Autofocus is only driven when the current focus mode is one of the listed ones
        String focusMode = camera.getParameters().getFocusMode();
        this.autoFocusSupported = FOCUS_MODES.contains(focusMode);
        // For an unsupported mode, focusing starts false, so the onAutoFocus call below starts no
        // task.
        this.focusing = this.autoFocusSupported;
        this.onAutoFocus(false, camera);
    }

    public synchronized void startFocus() {
        if (this.autoFocusSupported) {
            this.focusing = true;
            try {
                // A RuntimeException from the camera is logged and swallowed, and focusing stays
                // true.
                this.camera.autoFocus(this);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void cancelFocus() {
        if (this.autoFocusSupported)
            try {
                this.camera.cancelAutoFocus();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

        if (this.focusTask != null) {
            this.focusTask.cancel(true);
            this.focusTask = null;
        }

        // This is cleared last, and onAutoFocus waits on the same lock, so a callback arriving
        // after this starts no new task.
        this.focusing = false;
    }

    @Override
    public synchronized void onAutoFocus(boolean success, Camera focusedCamera) {
        // The success flag is ignored: a task starts whether or not focus succeeded.
        if (this.focusing) {
            this.focusTask = new FocusResetTask(1, this);
            try {
                // A failed start is logged and no task runs.
                this.focusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
