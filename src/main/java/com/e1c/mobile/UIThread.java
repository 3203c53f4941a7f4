package com.e1c.mobile;

import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * The shared background pool and the main thread's event pump.
 */
public final class UIThread {

    /** Created by InitTask, stopped and cleared by AppActionTask(0). */
    public static ScheduledThreadPoolExecutor executor;

    public static native void NativeProcessEvents();

    /** Drains the platform's pending events on the main thread. */
    public static void processEvents() {
        NativeProcessEvents();
    }
}
