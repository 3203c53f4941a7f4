package com.e1c.mobile.recogn;

/**
 * The page strip's selection listener in retake mode: a selected page becomes the current page.
 */
public final class ItemSelectListener extends CaptureListener {
    public ItemSelectListener(CaptureActivity activity) {
        super(activity);
    }
}
