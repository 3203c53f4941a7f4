/*
 * One listener class serves every control of the capture screen: the code fixed at construction
 * picks which activity handler gets the clicked view, so controls differ only in the code they are
 * given.
 */
package com.e1c.mobile.recogn;

import android.view.View;

/**
 * Routes a click on one of the screen's controls to its handler; code selects the handler.
 */
public final class ViewClickListener implements View.OnClickListener {
    public final CaptureActivity activity;
    public final int code;

    public ViewClickListener(CaptureActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public final void onClick(View view) {
        CaptureActivity a = activity;
        switch (code) {
            case 0: a.onCaptureClick(view); break;
            case 1: a.onCompleteClick(view); break;
            case 2: a.openPages(view); break;
            case 3: a.onBackClick(view); break;
            case 4: a.onCancelClick(view); break;
            case 5: a.onPreviewClick(view); break;
            case 6: a.onAutoCaptureClick(view); break;
            case 7: a.onDoneClick(view); break;
            case 8: a.showFilterPanel(view); break;
            case 9: a.showMenuOverlay(view); break;
            case 10: a.rotatePage(view); break;
            case 11: a.onLightClick(view); break;
            case 12: a.onMenuBackgroundClick(view); break;
            case 13: a.onEditPageClick(view); break;
            case 14: a.showRescanDialog(view); break;
            case 15: a.showRemoveDialog(view); break;
            case 16: a.onChangeOrderClick(view); break;
            case 17: a.onMenuCancelClick(view); break;
            // Every code outside 0 to 17, not just 18, lands here, so an unexpected code crops
            // rather than doing nothing.
            default: a.onCropClick(view); break;
        }
    }
}
