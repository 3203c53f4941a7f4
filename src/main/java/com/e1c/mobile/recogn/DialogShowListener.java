package com.e1c.mobile.recogn;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Turns the rescan (0) or remove (1) dialog upright for the current device rotation once shown.
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final CaptureActivity activity;
    public final int code;

    public DialogShowListener(CaptureActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        CaptureActivity a = activity;
        a.adjustDialog((Dialog) dialog, a.normalizeAngle(a.displayRotation - 90 * a.screenOrientation), true);
    }
}
