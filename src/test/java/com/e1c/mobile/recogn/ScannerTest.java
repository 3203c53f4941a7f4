package com.e1c.mobile.recogn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.e1c.mobile.App;
import com.e1c.mobile.host.Platform;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

    static ActivityController<CaptureActivity> show(boolean series, int checkingQuality, int[] filters) {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        CaptureActivity.showScanner(app, 77L, "Point at a page", false, checkingQuality, filters, series, true, 0,
            "Retake it", "Filters", "Rotate", "Crop", "Auto on", "Auto off", "Reshoot", "Done", "Cancel", "Save",
            "None", "Text", "Text+image", "Complete", "%d of %d", "Edit", "Rescan", "Remove", "Order", "Yes", "No",
            "Rescan page?", "Remove page?", 0xff2196f3);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(CaptureActivity.class, intent).setup();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void singleShotIsReturned() {
        ActivityController<CaptureActivity> controller = show(false, 0, new int[] { 0, 1, 2 });
        CaptureActivity activity = controller.get();
        idle(300);
        System.out.println("mode " + activity.mode + " preview " + activity.previewWidth + "x" + activity.previewHeight);
        activity.captureButton.performClick();
        idle(100);
        System.out.println("mode " + activity.mode + " q " + activity.currentPage.mGeneralizedQuality + " low " + activity.currentPage.lowQuality);
        assertEquals(2, activity.mode);
        activity.doneButton.performClick();
        controller.pause().stop().destroy();
        System.out.println(Platform.calls);
    }

    static void shoot(CaptureActivity activity) {
        activity.captureButton.performClick();
        idle(100);
    }

    @Test
    public void seriesIsReorderedAndReturned() {
        ActivityController<CaptureActivity> controller = show(true, 0, new int[] { 0 });
        CaptureActivity activity = controller.get();
        shoot(activity);
        shoot(activity);
        shoot(activity);
        System.out.println("mode " + activity.mode + " counter " + activity.counterText.getText());
        idle(300);
        activity.counterLayout.getChildAt(0).performClick();
        idle(100);
        System.out.println("mode " + activity.mode + " title " + activity.titleText.getText());
        activity.cropButton.performClick();
        activity.menuOverlay.findViewById(2131230882).performClick();
        idle(500);
        RecyclerView list = activity.thumbnailList;
        View first = list.getChildAt(0);
        float x = first.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        ((ReorderAdapter) list.getAdapter()).itemTouchHelper.startDrag(list.getChildViewHolder(first));
        for (int i = 1; i <= 20; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, x, y + i * first.getHeight() * 2.5f / 20, 0));
            idle(16);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y + first.getHeight() * 2.5f, 0));
        idle(500);
        activity.doneButton.performClick();
        idle(100);
        System.out.println("mode " + activity.mode + " items " + activity.pageAdapter.items.size());
        activity.headerView.findViewById(2131230803).performClick();
        controller.pause().stop().destroy();
    }
}
