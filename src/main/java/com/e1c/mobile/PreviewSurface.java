package com.e1c.mobile;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Shows a taken photo fitted and centred in the view; an auto-mirrored drawable (front camera) is
 * shown flipped, as the live preview was. It has no zoom.
 */
public final class PreviewSurface extends ImageView {

    /** Zoom state kept across relayouts; dropped for a new image (none is kept: no zoom). */
    public Object savedState;

    public PreviewSurface(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    /** Back to fit-and-centre, the only view there is. */
    public void resetScale() {
    }

    /** Rebuilds the image matrix from the view size. */
    public void updateMatrix() {
        Drawable d = getDrawable();
        int w = getWidth(), h = getHeight();
        if (d == null || w == 0 || h == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
            return;
        float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
        float s = Math.min(w / dw, h / dh);
        Matrix m = new Matrix();
        if (d.isAutoMirrored())
            m.postScale(-1, 1, dw / 2, dh / 2);
        m.postScale(s, s);
        m.postTranslate((w - dw * s) / 2, (h - dh * s) / 2);
        setImageMatrix(m);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }
}
