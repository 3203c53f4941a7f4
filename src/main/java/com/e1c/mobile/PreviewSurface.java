package com.e1c.mobile;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Shows a taken photo fitted and centred in the view, at a scale and offset on top of the fit;
 * an auto-mirrored drawable (front camera) is shown flipped, as the live preview was.
 */
public final class PreviewSurface extends ImageView {

    /** Zoom state kept across relayouts; dropped for a new image. */
    public Object savedState;
    public float scale = 1.0f;
    public float offsetX, offsetY;

    public PreviewSurface(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    /** Back to fit-and-centre. */
    public void resetScale() {
        scale = 1.0f;
        offsetX = 0;
        offsetY = 0;
    }

    /** Rebuilds the image matrix from the view size, scale and offset. */
    public void updateMatrix() {
        Drawable d = getDrawable();
        int w = getWidth(), h = getHeight();
        if (d == null || w == 0 || h == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
            return;
        float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
        float s = Math.min(w / dw, h / dh) * scale;
        Matrix m = new Matrix();
        if (d.isAutoMirrored())
            m.postScale(-1, 1, dw / 2, dh / 2);
        m.postScale(s, s);
        m.postTranslate((w - dw * s) / 2 + offsetX, (h - dh * s) / 2 + offsetY);
        setImageMatrix(m);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }
}
