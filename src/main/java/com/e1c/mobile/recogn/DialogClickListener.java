package com.e1c.mobile.recogn;

import android.content.DialogInterface;

/**
 * Answers of the rescan (0 yes, 1 no) and remove (2 yes, 3 no) dialogs.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final CaptureActivity activity;
    public final int code;

    public DialogClickListener(CaptureActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        CaptureActivity a = activity;
        if (code == 0) {
            // The next shot replaces the current page in place.
            a.reshooting = true;
            a.setMode(CaptureActivity.RECOGN_MODE_DETECTION);
        } else if (code == 2) {
            // removeItem selects a neighbour, which the selection listener makes the current page.
            CaptureGalleryAdapter adapter = a.pageAdapter;
            adapter.removeItem(adapter.items.indexOf(a.currentPage));
            if (adapter.items.size() - adapter.specialCount == 0) {
                a.currentPage = null;
                a.setMode(CaptureActivity.RECOGN_MODE_DETECTION);
            }
        }
    }
}
