package com.e1c.mobile;

import android.view.View;

/**
 * Click handler of the capture screen's extra controls: 0 the video surface (toggles playback,
 * as the play button does), 1 switch camera, 2 cycle the flash mode (0, 1, 2, 0...).
 */
public final class ClickDelegate implements View.OnClickListener {

    public final int mode;
    public final CaptureActivity activity;

    public ClickDelegate(int mode, CaptureActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                if (activity.playButton != null)
                    activity.onClick(activity.playButton);
                break;
            case 1:
                if (activity.cameraImpl != null && activity.cameraImpl.isReady()) {
                    // Rebuilt by updateControls for the new camera, which may have no flash.
                    activity.removeControls();
                    activity.cameraImpl.switchCamera();
                }
                break;
            default:
                activity.flashlightmode = (activity.flashlightmode + 1) % 3;
                // Recreated by updateControls with the icon of the new mode.
                activity.mainLayout.removeView(activity.flashButton);
                activity.flashButton = null;
                if (activity.cameraImpl != null)
                    activity.cameraImpl.setFlashMode(activity.flashlightmode);
                activity.updateControls(true);
                break;
        }
    }
}
