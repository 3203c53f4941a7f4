package com.e1c.mobile;

import android.content.DialogInterface;

/**
 * A button of the permission dialog: 1 (allow) asks the system, whose answer reaches
 * App.onRequestPermissionsResult; 0 (deny) answers false at once and drops the pending request.
 */
public final class PermissionAnswerListener implements DialogInterface.OnClickListener {

    public final PermissionDialogRunnable dialog;
    public final int answer;

    public PermissionAnswerListener(PermissionDialogRunnable dialog, int answer) {
        this.dialog = dialog;
        this.answer = answer;
    }

    @Override
    public final void onClick(DialogInterface d, int which) {
        if (this.answer == 1) {
            App.sActivity.requestPermissions(this.dialog.permissions, this.dialog.requestCode);
        } else {
            App.takePermissionRequest(this.dialog.requestCode);
            this.dialog.consumer.accept(Boolean.FALSE);
        }
    }
}
