/*
 * Shows a non-cancelable Allow/Deny dialog on App.sActivity, with a localized title and the stored
 * message. Each button gets a PermissionAnswerListener built from this runnable, with 1 for allow
 * and 0 for deny. run reads no stored field but message. The permissions, request code, timestamp,
 * callback and consumer are only held on this object.
 */
package com.e1c.mobile;

import android.app.AlertDialog;

public final class PermissionDialogRunnable implements Runnable {

    public final String message;
    public final String[] permissions;
    public final int requestCode;
    public final long timestamp;
    public final DelayedCallback callback;
    public final BooleanConsumer consumer;

    public PermissionDialogRunnable(final String message,
                             final String[] permissions,
                             final int requestCode,
                             final long timestamp,
                             final DelayedCallback callback,
                             final BooleanConsumer consumer)
    {
        this.message = message;
        this.permissions = permissions;
        this.requestCode = requestCode;
        this.timestamp = timestamp;
        this.callback = callback;
        this.consumer = consumer;
    }

    @Override
    public final void run()
    {
        new AlertDialog.Builder(App.sActivity)
            .setTitle(Utils.NativeLoadString("IDS_PERMISSION_TITLE2"))
            .setMessage(this.message)
            .setPositiveButton(Utils.NativeLoadString("IDS_ALLOW"), new PermissionAnswerListener(this, 1))
            .setNegativeButton(Utils.NativeLoadString("IDS_DENY"), new PermissionAnswerListener(this, 0))
            .setCancelable(false)
            .create()
            .show();
    }
}
