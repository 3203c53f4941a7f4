/*
 * Drives the document-scanner mode of CaptureActivity, opened through showScanner from a plain
 * Activity with handle 77, through shooting, cropping, rotating, reordering, removing and
 * finishing pages. Outcomes come from Platform.calls: the recogn calls made along the way and the
 * final recogn.NativeOnScanCompletion line listing page IDs in order. Gestures are replayed as
 * synthetic MotionEvents while the main looper is advanced in step, and menu entries and header
 * buttons are reached by literal resource ids. activity.mode is compared with the values the
 * screen uses: 2 while editing a page, 3 in the page review.
 */
package com.e1c.mobile.recogn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.e1c.mobile.host.Platform;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
    /**
     * Set by show and used by shoot, finish and the tests, so every test calls show first.
     */
    ActivityController<CaptureActivity> controller;
    CaptureActivity activity;

    @Before
    public void clearCalls() {
        // Platform.calls is static and shared, so it is emptied before each test; finish relies on
        // its last entry.
        Platform.calls.clear();
    }

    /** Opens the scanner the way the platform does, through showScanner, with the camera running. */
    void show(boolean series, int[] filters) {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        // The UI strings and an accent colour the scanner displays; only the handle 77, series and
        // filters differ between tests.
        CaptureActivity.showScanner(app, 77L, "Point at a page", false, 0, filters, series, true, 0,
            "Retake it", "Filters", "Rotate", "Crop", "Auto on", "Auto off", "Reshoot", "Done", "Cancel", "Save",
            "None", "Text", "Text+image", "Complete", "%d of %d", "Edit", "Rescan", "Remove", "Order", "Yes", "No",
            "Rescan page?", "Remove page?", 0xff2196f3);
        Intent intent = shadowOf(app).getNextStartedActivity();
        controller = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
        activity = controller.get();
        // 300 ms of looper time lets the camera preview and scan box start before the test acts.
        idle(300);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Clicks capture, lets 100 ms of UI work run and returns the newest page in the adapter, the
     * one just shot.
     */
    Gallery.Item shoot() {
        activity.captureButton.performClick();
        idle(100);
        return (Gallery.Item) activity.pageAdapter.items.get(activity.pageAdapter.items.size() - 1);
    }

    /** Closes the screen and returns what NativeOnScanCompletion reported. */
    String finish() {
        // Valid only once the screen has ended itself; after destroy the last logged call is taken
        // as the completion report.
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        return Platform.calls.get(Platform.calls.size() - 1);
    }

    /**
     * Presses at (x, y), runs afterDown while the finger is down, moves to (x + dx, y + dy) in 20
     * equal 16 ms steps with the looper advanced each time, releases at 400 ms and idles 500 ms
     * for settling; dx = -20 moves 1 px per step.
     */
    static void drag(View view, float x, float y, float dx, float dy, Runnable afterDown) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        afterDown.run();
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, x + dx * i / 20, y + dy * i / 20, 0));
            idle(16);
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle(500);
    }

    @Test
    public void singleShotIsReturned() {
        show(false, new int[] { 0, 1, 2 });
        // The scan box holds four corners as x, y pairs, hence 8 numbers; the light button is
        // present and the camera runs with flash mode torch.
        assertEquals(8, activity.scanBoxView.currentBoxPoints.length);
        assertNotNull(activity.lightButton);
        assertEquals("torch", activity.cameraController.camera.getParameters().getFlashMode());
        Gallery.Item page = shoot();

        // A single shot goes straight to page editing, mode 2, with the document extracted to a
        // file and filter and rotate buttons offered.
        assertEquals(2, activity.mode);
        assertTrue(page.mDocIsCaptured);
        assertTrue(new File(page.getDocumentPath()).exists());
        assertNotNull(activity.filtersButton);
        assertNotNull(activity.rotateButton);
        // Done runs recognition for the page and completes the scan with its ID alone.
        activity.doneButton.performClick();
        assertTrue(Platform.called("recogn.NativePageRecognitionResult"));
        assertEquals("recogn.NativeOnScanCompletion(77, false, [" + page.mID + "])", finish());
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void cropReextractsOnlyAChangedContour() {
        // hdpi makes the drawable's density scale differ from 1, so the mapping between bitmap
        // pixels and view points below is really exercised.
        show(false, new int[] { 0 });
        Gallery.Item page = shoot();
        float[] found = page.contour.clone();
        // Opening crop and confirming without touching the contour must not re-extract the
        // document or mark the contour edited.
        activity.cropButtonView.performClick();
        idle(100);
        activity.doneButton.performClick();
        assertFalse(Platform.called("recogn.extractDocumentEx"));
        assertFalse(page.contourEdited);

        activity.cropButtonView.performClick();
        idle(100);
        ContourImageView view = activity.contourView;
        // The contour is in bitmap pixels; the drawable is density-scaled, the photo fitted in the view.
        RectF photo = new RectF(view.getDrawable().getBounds());
        view.getImageMatrix().mapRect(photo);
        float scale = photo.width() / ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
        float[] corner = view.viewPoints();
        // Entries 4 and 5 are the third corner's x and y; viewPoints must equal the photo origin
        // plus contour times scale within half a pixel.
        assertEquals(photo.left + found[4] * scale, corner[4], 0.5f);
        assertEquals(photo.top + found[5] * scale, corner[5], 0.5f);
        // Dragging that corner 20 view pixels up and left and confirming re-extracts; the stored
        // contour moves by 20 / scale bitmap pixels, e.g. 40 at scale 0.5.
        drag(view, corner[4], corner[5], -20, -20, () -> { });
        activity.doneButton.performClick();
        idle(100);
        assertTrue(Platform.called("recogn.extractDocumentEx"));
        assertTrue(page.contourEdited);
        assertEquals(found[4] - 20 / scale, page.contour[4], 0.5f);
        assertTrue(activity.documentExtracted);
    }

    @Test
    public void rotateStepsBackOneQuarterTurn() {
        show(false, new int[] { 0 });
        Gallery.Item page = shoot();
        // Each rotate click lowers rotateIndex by one modulo 4, 0 to 3 to 2, and the screen's
        // rotateIndex follows the page's.
        activity.rotateButton.performClick();
        assertEquals(3, page.rotateIndex);
        activity.rotateButton.performClick();
        assertEquals(2, page.rotateIndex);
        assertEquals(2, activity.rotateIndex);
        // The last call re-extracts with the page's rotation plus 2, modulo 4; rotation 3 gives 1.
        assertEquals("recogn.extractDocumentEx(" + page.pagePath + ", " + (page.rotation + 2) % 4 + ", 0)",
            Platform.calls.get(Platform.calls.size() - 1));
    }

    @Test
    public void seriesIsReorderedAndReturned() {
        show(true, new int[] { 0 });
        Gallery.Item first = shoot();
        Gallery.Item second = shoot();
        Gallery.Item third = shoot();
        // In series mode the counter text shows how many pages were taken.
        assertEquals("3", activity.counterText.getText().toString());
        // The counter's first child opens the page review, mode 3, on the last page, titled
        // through the %d of %d format.
        activity.counterLayout.getChildAt(0).performClick();
        idle(100);
        assertEquals(3, activity.mode);
        assertEquals("3 of 3", activity.titleText.getText().toString());
        // Tapping the first thumbnail selects the first page, retitles to 1 of 3 and reports
        // backToPagePostprocessing for its path.
        activity.pageList.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(first, activity.currentPage);
        assertEquals("1 of 3", activity.titleText.getText().toString());
        assertEquals("recogn.backToPagePostprocessing(" + first.pagePath + ")", Platform.calls.get(Platform.calls.size() - 1));

        activity.menuButton.performClick();
        // The menu entry with this id opens thumbnailList, whose adapter is a ReorderAdapter.
        activity.menuOverlay.findViewById(2131230882).performClick();
        idle(500);
        RecyclerView list = activity.thumbnailList;
        View tile = list.getChildAt(0);
        // Starts an ItemTouchHelper drag on the first tile once pressed, then moves it down two
        // and a half tile heights so it lands after the other two; the completion must list
        // second, third, first.
        drag(list, tile.getWidth() / 2f, tile.getHeight() / 2f, 0, tile.getHeight() * 2.5f,
            () -> ((ReorderAdapter) list.getAdapter()).itemTouchHelper.startDrag(list.getChildViewHolder(tile)));
        // Done leaves the reorder list; the header button found by its id then completes the scan.
        activity.doneButton.performClick();
        idle(100);
        activity.headerView.findViewById(2131230803).performClick();
        assertEquals("recogn.NativeOnScanCompletion(77, false, [" + second.mID + ", " + third.mID + ", " + first.mID + "])",
            finish());
    }

    @Test
    public void removedPageIsNotReturned() {
        show(true, new int[] { 0 });
        Gallery.Item first = shoot();
        Gallery.Item second = shoot();
        activity.counterLayout.getChildAt(0).performClick();
        idle(100);
        activity.menuButton.performClick();
        // This entry opens a dialog whose positive button removes the current page, the second,
        // deleting its file; the screen falls back to the first page.
        activity.menuOverlay.findViewById(2131230884).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);

        assertFalse(new File(second.getDocumentPath()).exists());
        assertEquals(first, activity.currentPage);
        assertEquals("recogn.backToPagePostprocessing(" + first.pagePath + ")", Platform.calls.get(Platform.calls.size() - 1));
        activity.headerView.findViewById(2131230803).performClick();
        assertEquals("recogn.NativeOnScanCompletion(77, false, [" + first.mID + "])", finish());
    }

    @Test
    public void editedPageIsDoneWithTheFilterPanelOpen() {
        show(true, new int[] { 0, 1, 2 });
        shoot();
        activity.counterLayout.getChildAt(0).performClick();
        idle(100);
        activity.menuButton.performClick();
        // This entry returns to page editing, mode 2; Done with the filter panel open must close
        // the panel and go back to the review, mode 3.
        activity.menuOverlay.findViewById(2131230883).performClick();
        assertEquals(2, activity.mode);
        activity.filtersButton.performClick();
        assertNotNull(activity.filtersPanel);
        activity.doneButton.performClick();
        assertEquals(3, activity.mode);
        assertNull(activity.filtersPanel);
    }

    @Test
    public void backFromDetectionDiscardsThePages() {
        show(true, new int[] { 0 });
        Gallery.Item page = shoot();
        shoot();
        // Back during detection discards every page taken: photo files are deleted and the
        // completion lists no IDs.
        activity.backButton.performClick();
        assertFalse(new File(page.getPhotoPath()).exists());
        assertEquals("recogn.NativeOnScanCompletion(77, false, [])", finish());
    }

    @Test
    public void qualityFlagsFollowCheckingQuality() {
        show(false, new int[] { 0 });
        // checkingQuality, quality, contour edited -> low quality, tips shown
        Object[][] cases = { { 0, 6.9f, false, true, true }, { 0, 7.0f, false, false, false },
            { 1, 3.9f, false, true, true }, { 1, 5.0f, false, false, true }, { 3, 3.0f, false, false, true },
            { 4, 5.0f, false, false, false }, { 0, 1.0f, true, false, false } };
        // Rows from the table: level 0 flags 6.9 as low but not 7.0; level 1 flags 3.9 and shows
        // tips at 5.0 without flagging; level 3 shows tips at 3.0; level 4 does nothing at 5.0; an
        // edited contour suppresses both.
        for (Object[] c : cases) {
            activity.checkingQuality = (Integer) c[0];
            activity.currentPage = new Gallery.Item(0, activity.pageAdapter.tmpDir, false, 0);
            activity.currentPage.contourEdited = (Boolean) c[2];
            // onResultShotRecognition is static and writes to the activity's currentPage, so a
            // fresh page is swapped in before each call.
            CaptureActivity.onResultShotRecognition(null, 0, true, 0L, (Float) c[1], 0, 0, 0, 0, "tip", null);
            assertEquals(c[3], activity.currentPage.lowQuality);
            assertEquals(c[4], activity.currentPage.showTips);
        }
    }

    @Test
    public void removeItemSelectsTheNeighbour() {
        show(false, new int[] { 0 });
        CaptureGalleryAdapter adapter = activity.pageAdapter;
        for (int i = 0; i < 3; i++)
            adapter.items.add(new Gallery.Item(0, adapter.tmpDir, false, 0));
        adapter.selectionEnabled = true;
        // Removing the selected last item selects its left neighbour, 2 to 1; removing the
        // selected first item keeps index 0 on the new first item, marked selected.
        adapter.setSelectedIndex(2);
        adapter.removeItem(2);
        assertEquals(1, adapter.selectedIndex);
        adapter.setSelectedIndex(0);
        adapter.removeItem(0);
        assertEquals(0, adapter.selectedIndex);
        assertTrue(((Gallery.Item) adapter.items.get(0)).selected);
        assertEquals(1, adapter.items.size());
        adapter.items.add(new Gallery.Item(0, adapter.tmpDir, false, 0));
        adapter.items.add(new Gallery.Item(0, adapter.tmpDir, false, 0));
        adapter.setSelectedIndex(2);
        // Removing an item before the selection shifts the selected index down, 2 to 1.
        adapter.removeItem(0);                       // an item before the selected one
        assertEquals(1, adapter.selectedIndex);
    }

    @Test
    public void normalizeAngleTurnsByTheNaturalOrientation() {
        show(false, new int[] { 0 });
        // The test device is naturally landscape: -90 gives 270 and 720 gives 0; with
        // naturalLandscape false, 0 gives 90.
        assertTrue(activity.naturalLandscape);
        assertEquals(270, activity.normalizeAngle(-90));
        assertEquals(0, activity.normalizeAngle(720));
        activity.naturalLandscape = false;
        assertEquals(90, activity.normalizeAngle(0));
    }
}
