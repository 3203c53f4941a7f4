package com.e1c.mobile.recogn;

import android.content.DialogInterface;

/**
 * Cancel of the rescan (0) or remove (1) dialog: the page stays as it is.
 */
public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final CaptureActivity activity;
    public final int code;

    public DialogCancelListener(CaptureActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}
