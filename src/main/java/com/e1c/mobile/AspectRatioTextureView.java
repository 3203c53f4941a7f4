/*
 * TextureView that measures itself to the largest size with the video's aspect ratio that fits
 * both spec sizes, or to 0x0 until both video dimensions are positive.
 */
package com.e1c.mobile;

import android.content.Context;
import android.view.TextureView;

public final class AspectRatioTextureView extends TextureView {

    public int videoWidth;
    public int videoHeight;

    public AspectRatioTextureView(Context context) { super (context); }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if ((this.videoWidth > 0) && (this.videoHeight > 0)) {

            int width  = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            // The smaller ratio wins so both sides fit: bounds 800x800 with video 1600x900 give
            // scales 0.5 and 0.889, so 800x450.
            float scale = Math.min((float) width  / videoWidth,
                                   (float) height / videoHeight);

            setMeasuredDimension((int) (videoWidth  * scale),
                                 (int) (videoHeight * scale));

        } else {

            setMeasuredDimension(0, 0);
        }
    }
}
