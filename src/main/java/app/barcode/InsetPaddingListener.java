package app.barcode;

import android.view.View;

import com.google.zxing.client.android.CaptureActivity;

import graphicscompat.EdgeInsets;
import viewcompat.InsetsListener;
import viewcompat.WindowInsetsWrapper;

/**
 * Applies the insets as padding on the view and stops them from spreading further down.
 */
public final class InsetPaddingListener implements InsetsListener {
    @Override
    public WindowInsetsWrapper onApplyWindowInsets(View v, WindowInsetsWrapper insets) {
        CaptureActivity activity = CaptureActivity.W;
        EdgeInsets systemBarsInsets = insets.impl.getInsets(7);
        v.setPadding(systemBarsInsets.left, systemBarsInsets.top, systemBarsInsets.right, systemBarsInsets.bottom);
        // The insets are consumed after padding, so child views get none and must not pad for them
        // again.
        return WindowInsetsWrapper.CONSUMED;
    }
}
