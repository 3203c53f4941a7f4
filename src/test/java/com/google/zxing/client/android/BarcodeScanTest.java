/*
 * Drives the barcode capture screen under Robolectric. The screen is started with the formats to
 * read as an int-array extra, and BarcodeDevice draws a code into an NV21 preview frame and feeds
 * it through the shadow camera's preview callback. Each accepted read appears in Platform.calls as
 * the receiver call with the text in parentheses. The tests cover a QR read with its beep,
 * vibration, thumbnail and restart, an EAN accepted only on its third identical read in a row, an
 * upright UPC-A with format 15, and frames that miss.
 */
package com.google.zxing.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.e1c.mobile.host.BarcodeDevice;
import com.e1c.mobile.host.Platform;
import com.google.zxing.BarcodeFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BarcodeScanTest {

    /**
     * Prefix of the platform call recorded for each accepted barcode; reads() counts entries
     * beginning with it.
     */
    private static final String RECEIVED = "BarcodeReceiver.NativeOnBarcodeReceived";
    /**
     * Set by start, which every test calls, so tearDown can pause the activity.
     */
    private ActivityController<CaptureActivity> controller;

    @Before
    public void setUp() {
        Platform.calls.clear();
    }

    @After
    public void tearDown() {
        controller.pause();
    }

    private CaptureActivity start(int... formats) {
        // The formats go to the screen as an int array under EXTRA_FORMATS; setup takes the
        // activity to resumed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class)
                .putExtra(CaptureActivity.EXTRA_FORMATS, formats);
        controller = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * A count rather than a flag, so tests can wait for an exact number of reads.
     */
    private static long reads() {
        return Platform.calls.stream().filter(c -> c.startsWith(RECEIVED)).count();
    }

    /** Delivers the frame, then waits until the screen has answered it (asked again or accepted). */
    private static void scan(CaptureActivity activity, String text, BarcodeFormat format, boolean vertical)
            throws Exception {
        BarcodeDevice.deliver(activity, BarcodeDevice.frame(activity, text, format, vertical));
        // The screen has answered a frame when its handler's state is 2, a message with what
        // 2131230888 is queued, or the camera holds a preview callback again.
        BarcodeDevice.await(() -> activity.captureHandler.state == 2 || activity.captureHandler.hasMessages(2131230888)
                || org.robolectric.util.ReflectionHelpers.getField(
                        shadowOf(activity.cameraManager.camera), "previewCallback") != null);
    }

    @Test
    public void qrCodeInAPreviewFrameReachesThePlatform() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // With preferences_vibrate on, an accepted read vibrates; the test expects 200 ms.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("preferences_vibrate", true).commit();
        CaptureActivity activity = start(12);

        BarcodeDevice.deliver(activity, BarcodeDevice.frame(activity, "https://example.com/qr", BarcodeFormat.QR_CODE, false));
        BarcodeDevice.await(() -> reads() == 1);

        // The last recorded platform call must be the QR read with its exact text.
        assertEquals(List.of(RECEIVED + "(https://example.com/qr)"), Platform.calls.subList(Platform.calls.size() - 1, Platform.calls.size()));
        // The beep shows as the beep manager's MediaPlayer playing.
        assertTrue(((MediaPlayer) activity.beepManager.mediaPlayer).isPlaying());
        assertEquals(200L, shadowOf(context.getSystemService(Vibrator.class)).getMilliseconds());
        // The thumbnail is the crop at half size.
        Bitmap thumbnail = ((BitmapDrawable) activity.thumbnailView.getDrawable()).getBitmap();
        assertEquals(activity.viewfinderView.crop.width() / 2, thumbnail.getWidth());
        assertEquals(activity.viewfinderView.crop.height() / 2, thumbnail.getHeight());
        // Decoding restarts after 2 s: the next frame is read again.
        BarcodeDevice.deliver(activity, BarcodeDevice.frame(activity, "next", BarcodeFormat.QR_CODE, false));
        // A second read of "next" shows that decoding resumed after the first acceptance.
        BarcodeDevice.await(() -> reads() == 2);
    }

    @Test
    public void eanIsAcceptedOnTheThirdReadInARowAndDrawnAtThumbnailScale() throws Exception {
        CaptureActivity activity = start(8, 12);
        scan(activity, "4006381333931", BarcodeFormat.EAN_13, false);
        scan(activity, "4006381333931", BarcodeFormat.EAN_13, false);
        scan(activity, null, null, false);
        // The blank frame breaks the run, so with two reads before it and two after, no three
        // identical reads come in a row and nothing is reported.
        scan(activity, "4006381333931", BarcodeFormat.EAN_13, false);
        scan(activity, "4006381333931", BarcodeFormat.EAN_13, false);
        assertEquals(0, reads());

        // Third identical read in a row: the EAN is accepted.
        scan(activity, "4006381333931", BarcodeFormat.EAN_13, false);
        BarcodeDevice.await(() -> reads() == 1);
        assertTrue(Platform.calls.contains(RECEIVED + "(4006381333931)"));
        // The line between the guards lies mid-height on the half-size thumbnail, 92 modules of
        // 2 px apart in the crop.
        ShadowCanvas.LinePaintHistoryEvent line = ((org.robolectric.shadows.ShadowLegacyCanvas) shadowOf(activity.thumbnailCanvas)).getDrawnLine(0);
        // 92 modules at 2 px make 184 px in the crop, halved to 92 px on the thumbnail, and height
        // / 4 is mid-height of the half-size thumbnail; both are checked within 3 px.
        assertEquals(activity.viewfinderView.crop.height() / 4f, line.startY, 3f);
        assertEquals(92f, line.stopX - line.startX, 3f);
    }

    @Test
    public void uprightUpcAIsReadByTheFallbackForFormat15() throws Exception {
        CaptureActivity activity = start(12, 15);
        // The UPC-A is drawn turned a quarter, and three identical reads are delivered before the
        // single read is awaited.
        for (int i = 0; i < 3; i++)
            scan(activity, "036000291452", BarcodeFormat.UPC_A, true);
        BarcodeDevice.await(() -> reads() == 1);
        assertTrue(Platform.calls.contains(RECEIVED + "(036000291452)"));
    }

    @Test
    public void blankFrameAndZeroSizeCropAreMissesThatAskForTheNextFrame() throws Exception {
        CaptureActivity activity = start(12);
        scan(activity, null, null, false);
        int width = activity.viewfinderView.getWidth();
        int height = activity.viewfinderView.getHeight();
        // Laying the viewfinder out at zero size makes the crop empty, so the QR frame that
        // follows is a miss.
        activity.viewfinderView.layout(0, 0, 0, 0);
        scan(activity, "hidden", BarcodeFormat.QR_CODE, false);
        assertFalse(Platform.called(RECEIVED));

        // Restoring the saved size lets the next frame be read.
        activity.viewfinderView.layout(0, 0, width, height);
        scan(activity, "shown", BarcodeFormat.QR_CODE, false);
        BarcodeDevice.await(() -> reads() == 1);
        assertTrue(Platform.calls.contains(RECEIVED + "(shown)"));
    }
}
