/*
 * Runnable that performs one app-level action chosen by its action code. Code 0 shuts the app
 * down: native termination, executor shutdown, native library unload, clearing GraphicsImpl
 * instances and finishing the activity. Code 1 processes pending UI events. Code 2 starts
 * App.intentToStart for a result. Any other code asks the user to enable Bluetooth with request
 * code 2000. When an activity cannot be started, the failure goes to
 * App.resultListener.onCancelled.
 */
package com.e1c.mobile;

import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import java.util.Vector;
import java.util.concurrent.TimeUnit;

public final class AppActionTask implements Runnable {

    public final int action;

    public AppActionTask(int action) {
        this.action = action;
    }

    @Override
    public final void run() {

        switch (this.action) {
            case 0:
                App.NativeAppTerm();

                if (UIThread.executor != null) {
                    try {
                        UIThread.executor.shutdown();
                        // Waits at most 10000 ms; an interrupt ends the wait early, and the
                        // executor is set to null either way.
                        UIThread.executor.awaitTermination(10000L, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException ignored) {}

                    UIThread.executor = null;
                }

                App.NativeUnLoadLibs();
                Vector graphics = GraphicsImpl.instances;
                // The vector is cleared while holding its own monitor.
                synchronized (graphics) {
                    graphics.clear();
                }

                App.sActivity.finish();
                UIEdit.focusedEdit = null;
                break;
            case 1:
                UIThread.processEvents();

                break;
            case 2:
                try {
                    App.sActivity.startActivityForResult(App.intentToStart, App.intentRequestCode);
                } catch (Throwable e) {
                    System.out.println("Activity not found: " + App.intentToStart);
                    System.out.println("error: " + e);
                    App.activityNotFound = true;
                    App.resultListener.onCancelled();
                }
                // Cleared whether or not the start succeeded.
                App.intentToStart = null;

                break;
            default:
                try {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    App.sActivity.startActivityForResult(enableBtIntent, 2000);
                } catch (ActivityNotFoundException e) {
                    App.resultListener.onCancelled();
                }
        }
    }
}
