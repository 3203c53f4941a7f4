package barcode;

import android.view.View;
import android.view.animation.Animation;

import com.google.zxing.client.android.CaptureActivity;

/**
 * Ends the result thumbnail's show: hides the thumbnail and lets the viewfinder draw its marks
 * again.
 */
public final class BarcodeAnimationListener implements Animation.AnimationListener {

    private final CaptureActivity activity;

    public BarcodeAnimationListener(CaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.thumbnailView.setVisibility(View.GONE);
        activity.viewfinderView.drawPoints = true;
        activity.viewfinderView.invalidate();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
