package com.google.zxing.client.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The viewfinder over the camera preview: shades all but the scan frame and, while drawPoints is
 * set, marks the points the decoder reports (in crop pixels, placed by the crop the camera last
 * cut).
 */
public final class ViewfinderView extends View implements ResultPointCallback {

    /** Whether the decoder's points are drawn; off while a result thumbnail shows. */
    public boolean drawPoints = true;
    /** The last crop in preview pixels, set by the camera manager. */
    public volatile Rect crop = new Rect();
    private final List<ResultPoint> points = new ArrayList<>();
    private final Paint paint = new Paint();

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The scan frame: a centred square of 3/4 of the shorter side. */
    public Rect getFrame() {
        int side = Math.min(getWidth(), getHeight()) * 3 / 4;
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        synchronized (points) {
            points.add(point);
            if (points.size() > 20)
                points.remove(0);
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect frame = getFrame();
        paint.setColor(0x60000000);
        canvas.drawRect(0, 0, getWidth(), frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), paint);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(frame, paint);
        paint.setStyle(Paint.Style.FILL);
        Rect crop = this.crop;
        if (drawPoints && crop.width() > 0) {
            float scale = (float) frame.width() / crop.width();
            float scaleY = (float) frame.height() / crop.height();
            paint.setColor(0xFFFFC000);
            synchronized (points) {
                for (ResultPoint p : points)
                    canvas.drawCircle(frame.left + p.getX() * scale, frame.top + p.getY() * scaleY, 4.0f, paint);
            }
        }
    }
}
