/*
 * A contour is kept in bitmap pixels and drawn over the picture; bitmapMatrix and viewPoints map
 * it to view pixels for drawing and hit tests, and a drag runs the same mapping backwards to write
 * the touched corner into the stored array. The contour goes in and out as copies, so only this
 * view's own dragging changes it. Drawing and touch do nothing special while no contour is set,
 * and touch handling needs a BitmapDrawable in the view.
 */
package com.e1c.mobile.recogn;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a page picture with its contour (x,y pairs in bitmap pixels); the user drags the corners.
 */
public final class ContourImageView extends ImageView {
    /**
     * Flat x,y pairs, so corner k sits at indices 2k and 2k+1; null draws nothing and leaves
     * touches to ImageView.
     */
    public float[] contour;
    /**
     * Index of the dragged corner's x value, always even, or -1 between drags.
     */
    public int draggedPoint = -1;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ContourImageView(CaptureActivity activity) {
        super(activity);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.GREEN);
    }

    public final void setContour(float[] points) {
        contour = points == null ? null : points.clone();
        invalidate();
    }

    public final float[] getContour() {
        return contour == null ? null : contour.clone();
    }

    /**
     * Bitmap pixels to content pixels: to the drawable's density-scaled units, then the image matrix.
     */
    public final Matrix bitmapMatrix() {
        Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
        Matrix matrix = new Matrix();
        // Example: a 1000-pixel-wide bitmap whose drawable reports an intrinsic width of 500 gets
        // an x scale of 0.5 before the view's image matrix applies.
        matrix.setScale(getDrawable().getIntrinsicWidth() / (float) bitmap.getWidth(),
            getDrawable().getIntrinsicHeight() / (float) bitmap.getHeight());
        matrix.postConcat(getImageMatrix());
        return matrix;
    }

    /**
     * The contour in view pixels.
     */
    public final float[] viewPoints() {
        // Callers must check contour for null first, as onDraw and onTouchEvent do.
        float[] points = contour.clone();
        bitmapMatrix().mapPoints(points);
        for (int i = 0; i < points.length; i += 2) {
            points[i] += getPaddingLeft();
            points[i + 1] += getPaddingTop();
        }
        return points;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (contour == null)
            return;
        float[] points = viewPoints();
        BoxOverlayView.drawPolyline(canvas, paint, points);
        for (int i = 0; i < points.length; i += 2) {
            canvas.drawCircle(points[i], points[i + 1], 12 * getResources().getDisplayMetrics().density, paint);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (contour == null || getDrawable() == null)
            return super.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearest corner within 32dp is taken.
                float[] points = viewPoints();
                // Using <= with a shrinking limit keeps the closest corner, and on a tie the later
                // one: at density 2 the limit is 64 px, so corners 40 and 20 px away pick the
                // second.
                float best = 32 * getResources().getDisplayMetrics().density;
                draggedPoint = -1;
                for (int i = 0; i < points.length; i += 2) {
                    float distance = (float) Math.hypot(points[i] - x, points[i + 1] - y);
                    if (distance <= best) {
                        best = distance;
                        draggedPoint = i;
                    }
                }
                // Returning false when no corner is near means the view gets no further events of
                // this gesture.
                return draggedPoint != -1;
            case MotionEvent.ACTION_MOVE:
                if (draggedPoint != -1) {
                    Matrix inverse = new Matrix();
                    bitmapMatrix().invert(inverse);
                    // Padding comes off before the inverse matrix, undoing viewPoints in reverse
                    // order.
                    float[] point = { x - getPaddingLeft(), y - getPaddingTop() };
                    inverse.mapPoints(point);
                    Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
                    // Clamped to 0..width inclusive, so a corner may rest on the bitmap's edge but
                    // never outside it.
                    contour[draggedPoint] = Math.max(0, Math.min(bitmap.getWidth(), point[0]));
                    contour[draggedPoint + 1] = Math.max(0, Math.min(bitmap.getHeight(), point[1]));
                    invalidate();
                }
                return true;
            default:
                // Any other action, such as up, cancel or another pointer, ends the drag.
                draggedPoint = -1;
                return true;
        }
    }
}
