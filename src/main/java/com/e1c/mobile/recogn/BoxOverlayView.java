/*
 * Draws two closed outlines, a sight box and a current box, from flat x,y coordinate arrays held
 * in public fields. Callers set the point arrays, optionally mapped into view pixels with
 * scalePoints, and then trigger a redraw. onDraw strokes the sight box first, so the current box
 * lands on top. Both paints use a 2 dp stroke; the sight paint starts transparent, so that outline
 * stays invisible until setSightBoxColor is called.
 */
package com.e1c.mobile.recogn;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public final class BoxOverlayView extends View {
    /**
     * Flat pairs x0,y0,x1,y1 and so on; null, an odd length or fewer than two points draws
     * nothing.
     */
    public float[] currentBoxPoints;
    public final Paint currentPaint;
    public float[] sightBoxPoints;
    public final Paint sightPaint;

    public BoxOverlayView(CaptureActivity context) {
        super(context);
        Paint sightPaint = new Paint();
        sightPaint.setAntiAlias(true);
        // 2 dp rounded to whole pixels, so density 2.75 gives 5.5, rounded to 6 px.
        sightPaint.setStrokeWidth(Math.round(2.0f * getContext().getResources().getDisplayMetrics().density));
        sightPaint.setColor(Color.TRANSPARENT);
        sightPaint.setStyle(Paint.Style.STROKE);
        this.sightPaint = sightPaint;

        Paint currentPaint = new Paint();
        currentPaint.setAntiAlias(true);
        currentPaint.setStrokeWidth(Math.round(2.0f * getContext().getResources().getDisplayMetrics().density));
        currentPaint.setColor(Color.RED);
        currentPaint.setStyle(Paint.Style.STROKE);
        this.currentPaint = currentPaint;
    }

    public static void drawPolyline(Canvas canvas, Paint paint, float[] pointsPx) {
        if (pointsPx == null || pointsPx.length < 4 || pointsPx.length % 2 != 0) {
            return;
        }
        // Starting from the last point closes the shape, so points A,B,C,D give the lines D-A,
        // A-B, B-C and C-D.
        float x1 = pointsPx[pointsPx.length - 2];
        float y1 = pointsPx[pointsPx.length - 1];
        for (int i = 0; i < pointsPx.length; i += 2) {
            float x2 = pointsPx[i];
            float y2 = pointsPx[i + 1];
            canvas.drawLine(x1, y1, x2, y2, paint);
            x1 = pointsPx[i];
            y1 = pointsPx[i + 1];
        }
    }

    public final float[] scalePoints(float[] originalPoints, int srcWidth, int srcHeight) {
        if (originalPoints == null || originalPoints.length < 2 || originalPoints.length % 2 == 1) {
            return new float[0];
        }
        // A zero source size would divide by zero, so the input array itself comes back unscaled.
        if (srcWidth == 0 || srcHeight == 0) {
            return originalPoints;
        }
        // A 1080x1920 view over a 720x1280 source scales both axes by 1.5, so (100,200) becomes
        // (150,300).
        float scaleX = (float) getWidth() / srcWidth;
        float scaleY = (float) getHeight() / srcHeight;
        float[] scaledPoints = new float[originalPoints.length];
        for (int i = 0; i < originalPoints.length; i += 2) {
            scaledPoints[i] = originalPoints[i] * scaleX;
            scaledPoints[i + 1] = originalPoints[i + 1] * scaleY;
        }
        return scaledPoints;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        drawPolyline(canvas, this.sightPaint, this.sightBoxPoints);
        drawPolyline(canvas, this.currentPaint, this.currentBoxPoints);
    }

    public void setCurrentBoxColor(int color) {
        this.currentPaint.setColor(color);
    }

    public void setSightBoxColor(int color) {
        this.sightPaint.setColor(color);
    }
}
