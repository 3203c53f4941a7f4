/*
 * Exercises the photo and video capture screen end to end, through camera2 (CameraNewImpl) by
 * default and through CameraOldImpl after ShadowCamera2Device.legacy(). Each test starts App,
 * opens the screen with CaptureActivity.show under handle 7 and reads the outcome from the first
 * CaptureActivity.NativeOnResult line in Platform.calls. CaptureActivity.cls and Platform.calls
 * are static, so the @Before step resets both. The rotation test sets the static origin and
 * sensorRotation fields directly and checks the values the helpers derive from them.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.camera2.CaptureRequest;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.e1c.mobile.host.Platform;
import com.e1c.mobile.host.ShadowCamera2Device;
import com.e1c.mobile.host.ShadowCamera2Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

/** The capture screen from show(...): photo, video, cancel, the camera queries and rotation. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    @Before
    public void startApp() {
        CaptureActivity.cls = null;   // each test is a new device: the camera API is chosen anew
        // App must exist first because show's intent is taken from App.sActivity; the log is
        // cleared afterwards so start-up calls never look like results.
        Robolectric.buildActivity(App.class).setup();
        Platform.calls.clear();
    }

    private static ActivityController<CaptureActivity> show(int mode) {
        // Mode alone uses cameraType -1; the two-argument form lets a test ask for a specific
        // camera type, as the missing-camera case does with 5.
        return show(mode, -1);
    }

    private static ActivityController<CaptureActivity> show(int mode, int cameraType) {
        // Fixed request with handle 7 and a 640x480 size; only mode and cameraType change. The
        // started intent is then replayed into a fresh CaptureActivity through the full lifecycle.
        CaptureActivity.show(7, mode, cameraType, 640, 480, 90, false, 0, null, null, 0, false, 0, 0, false, false, true, false);
        Intent intent = shadowOf(App.sActivity).getNextStartedActivity();
        return Robolectric.buildActivity(CaptureActivity.class, intent).setup();
    }

    private static void idle() {
        // Runs the tasks already due on the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String result() {
        // Returns the first NativeOnResult line logged, or null when the screen has reported
        // nothing yet.
        for (String line : Platform.calls)
            if (line.startsWith("CaptureActivity.NativeOnResult("))
                return line;
        return null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoIsTakenRetakenAndReturned() throws Exception {
        photo(CameraNewImpl.class);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoThroughTheOldCameraApi() throws Exception {
        ShadowCamera2Device.legacy();
        photo(CameraOldImpl.class);
    }

    /**
     * Shared photo flow for both APIs: the class of cameraImpl shows which API was chosen, then a
     * shot is taken, retaken and confirmed, and the saved JPEG is checked.
     */
    private static void photo(Class<?> api) throws Exception {
        ActivityController<CaptureActivity> controller = show(0);
        CaptureActivity a = controller.get();
        assertEquals(api, a.cameraImpl.getClass());
        assertNotNull(a.recordButton);
        assertNotNull(a.backButton);
        assertNotNull(a.switchCameraButton);

        // A shot stops the camera and puts the still into previewView.
        a.recordButton.performClick();
        idle();
        assertFalse(a.cameraStarted);
        assertNotNull(a.previewView.getDrawable());
        a.backButton.performClick();                   // back to the camera
        assertTrue(a.cameraStarted);
        idle();
        a.recordButton.performClick();
        idle();
        a.doneButton.performClick();
        // Confirming finishes asynchronously, so the loop alternates 10 ms sleeps with looper runs
        // until the activity is finishing, giving up after about 5 s (500 x 10 ms).
        for (int i = 0; i < 500 && !a.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        controller.pause().stop().destroy();

        String line = result();
        assertTrue(line, line.endsWith(", image/jpeg, 0, null)"));
        assertTrue(line, a.outputPath.contains("/multimedia/photo/"));
        // The back camera's sensor lies at 90 degrees: the 640x480 shot is saved upright, 480x640,
        // the scene's sky (blue) turned to the right.
        Bitmap photo = BitmapFactory.decodeFile(a.outputPath);
        assertEquals(480, photo.getWidth());
        assertEquals(640, photo.getHeight());
        // Pixel (470, 320) lies at the right edge, halfway down the 480x640 image, where the
        // turned sky should be; blue beating green there checks the direction of the turn.
        int sky = photo.getPixel(470, 320);
        assertTrue(Color.blue(sky) > Color.green(sky));
    }

    @Test
    public void videoIsRecordedPlayedAndReturned() throws Exception {
        video(CameraNewImpl.class);
    }

    @Test
    public void videoThroughTheOldCameraApi() throws Exception {
        ShadowCamera2Device.legacy();
        video(CameraOldImpl.class);
    }

    /**
     * Shared video flow: a failed first start, a three-second take, playback, a pause by tapping
     * the video and confirmation.
     */
    private static void video(Class<?> api) throws Exception {
        ActivityController<CaptureActivity> controller = show(2);
        CaptureActivity a = controller.get();
        assertEquals(api, a.cameraImpl.getClass());
        File videos = new File(Utils.getCacheDirectory(), CaptureActivity.VIDEO_DIR);
        assertTrue(videos.createNewFile());            // no video folder: the recorder can't prepare
        a.recordButton.performClick();
        assertFalse(a.recording);
        assertTrue(videos.delete());
        a.recordButton.performClick();                 // the button takes the next try
        // Three seconds of looper time set the take's length, which the 00:03 text and the seek
        // bar max of about 3000 ms below rely on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(a.recording);
        a.recordButton.performClick();                 // stop: the playback screen
        assertFalse(a.cameraStarted);
        idle();
        // The playback view is previewContainer's first child; its sides must keep 4:3, e.g.
        // 640x480 gives 4 x 480 = 3 x 640 = 1920.
        AspectRatioTextureView video = (AspectRatioTextureView) a.previewContainer.getChildAt(0);
        assertEquals(4 * video.getHeight(), 3 * video.getWidth());   // the recorded 640x480
        assertEquals("00:03", a.durationText.getText().toString());
        assertEquals(3000, a.seekBar.getMax(), 50);   // the frames the looper ran add a few ms
        a.playButton.performClick();
        assertTrue(a.player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        video.performClick();                          // a tap on the video pauses it
        assertFalse(a.player.isPlaying());
        a.doneButton.performClick();
        controller.pause().stop().destroy();

        String line = result();
        // Only the tail is matched because the file name is generated: it must end in .mp4 with
        // type video/mp4 and code 0.
        assertTrue(line, line.matches(".*\\.mp4, video/mp4, 0, null\\)"));
    }

    @Test
    public void backFromTheCameraCancelsAndAMissingCameraFails() {
        ActivityController<CaptureActivity> controller = show(0);
        // Back on the live camera cancels: code 1 with no path, type or message.
        controller.get().backButton.performClick();
        controller.pause().stop().destroy();
        assertEquals("CaptureActivity.NativeOnResult(7, null, null, 1, null)", result());

        Platform.calls.clear();
        // Camera type 5, which the device lacks, finishes the screen during setup with code 2 and
        // a message naming the type.
        controller = show(2, 5);
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertEquals("CaptureActivity.NativeOnResult(7, null, null, 2, No camera of type 5)", result());
    }

    @Test
    public void flashCyclesAndCameraSwitches() {
        CaptureActivity a = show(0).get();
        CameraNewImpl camera = (CameraNewImpl) a.cameraImpl;
        // Each flash click advances flashlightmode and, after the looper runs, changes the
        // session's repeating request: first mode 1 with AE ON_ALWAYS_FLASH, then AE
        // ON_AUTO_FLASH.
        a.flashButton.performClick();
        idle();
        assertEquals(1, a.flashlightmode);
        assertEquals(CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH, aeMode(camera));
        a.flashButton.performClick();
        idle();
        assertEquals(CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH, aeMode(camera));
        assertFalse(camera.front);
        // Switching to the front camera leaves the camera ready but removes the flash button, so
        // flashButton becomes null.
        a.switchCameraButton.performClick();
        idle();
        assertTrue(camera.front);
        assertTrue(camera.isReady());
        assertNull(a.flashButton);
    }

    /** The auto-exposure mode the camera's preview runs with. */
    private static int aeMode(CameraNewImpl camera) {
        // Reads CONTROL_AE_MODE from the repeating request the shadow session holds, which is what
        // the preview runs with.
        return ((ShadowCamera2Session) Shadow.extract(camera.session)).repeating.get(CaptureRequest.CONTROL_AE_MODE);
    }

    @Test
    public void cameraQueriesAnswerFromTheDevice() {
        // Static queries that need no open screen: the device supports type 1 but not 2, and
        // argument 0 yields width-height pairs 320x240, 640x480 and 800x600, while 2 yields null.
        assertTrue(CaptureActivity.isCameraSupported());
        assertTrue(CaptureActivity.isSpecificDeviceCameraSupported(1));
        assertFalse(CaptureActivity.isSpecificDeviceCameraSupported(2));
        assertArrayEquals(new int[] {320, 240, 640, 480, 800, 600}, CaptureActivity.getSupportedCameraResolutions(0));
        assertNull(CaptureActivity.getSupportedCameraResolutions(2));
    }

    @Test
    public void turningTheDeviceTurnsTheControls() {
        CaptureActivity a = show(0).get();
        a.orientationListener.onOrientationChanged(265);   // turned left: display rotation 90
        assertEquals(90, CaptureActivity.origin);
        assertEquals(Gravity.RIGHT | Gravity.TOP, ((FrameLayout.LayoutParams) a.backButton.getLayoutParams()).gravity);
        // 5 degrees is close to upright, so origin returns to 0 and the back button moves from the
        // top right back to the top left.
        a.orientationListener.onOrientationChanged(5);
        assertEquals(0, CaptureActivity.origin);
        assertEquals(Gravity.LEFT | Gravity.TOP, ((FrameLayout.LayoutParams) a.backButton.getLayoutParams()).gravity);
    }

    @Test
    public void rotationAndTimeRules() {
        // With origin 90 and sensorRotation on, getRecordRotation(true) gives 0; with origin 0 it
        // gives 270 for false and 90 for true. adjustRotation keeps 270 while sensorRotation is on
        // and gives 0 when it is off, where getRecordRotation(true) gives 0 too.
        CaptureActivity.origin = 90;
        CaptureActivity.sensorRotation = true;
        assertEquals(0, CaptureActivity.getRecordRotation(true));
        CaptureActivity.origin = 0;
        assertEquals(270, CaptureActivity.getRecordRotation(false));
        assertEquals(90, CaptureActivity.getRecordRotation(true));
        assertEquals(270, CaptureActivity.adjustRotation(270));
        CaptureActivity.sensorRotation = false;
        assertEquals(0, CaptureActivity.adjustRotation(270));
        assertEquals(0, CaptureActivity.getRecordRotation(true));
        // sensorRotation is static, so it is put back to true for the tests that follow.
        CaptureActivity.sensorRotation = true;

        // A turn between 0 and 270 goes through 360: 0 to 270 starts at 360 and 270 to 0 ends at
        // 360, so each is a 90-degree step read from the animation's private degree fields.
        Object a = CaptureActivity.createRotateAnimation(0, 0, 0, 270);
        assertEquals(360f, (float) ReflectionHelpers.getField(a, "mFromDegrees"), 0);
        a = CaptureActivity.createRotateAnimation(0, 0, 270, 0);
        assertEquals(360f, (float) ReflectionHelpers.getField(a, "mToDegrees"), 0);

        // formatTime needs only an instance, so setup is skipped: 75000 ms gives 01:15, 3725000 ms
        // (1 h 2 min 5 s) adds an hour field, and a negative time gives 00:00.
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).get();
        assertEquals("01:15", activity.formatTime(75000));
        assertEquals("01:02:05", activity.formatTime(3725000));
        assertEquals("00:00", activity.formatTime(-5));
    }
}
