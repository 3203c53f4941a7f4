/*
 * Drives CaptureActivity as an audio recorder: each test opens the screen through
 * CaptureActivity.show from a running App, clicks its buttons, then checks the NativeOnResult line
 * in Platform.calls and the file written. Recording and playback run in real time, so the helpers
 * sleep the test thread and advance the main looper by the same span.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.e1c.mobile.host.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AudioCaptureTest {

    /**
     * Builds App first because the capture intent is started from it, then replays that intent
     * into a CaptureActivity through the full lifecycle; only handle, path, format, start and
     * disableListening vary between tests.
     */
    private ActivityController<CaptureActivity> show(long handle, String path, int format, boolean start, boolean disableListening) {
        App app = Robolectric.buildActivity(App.class).setup().get();
        CaptureActivity.show(handle, 1, 0, 0, 0, 0, false, 0, null, path, format, false, 8000, 0, start, disableListening, false, false);
        return Robolectric.buildActivity(CaptureActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    /**
     * Two clicks on the record button start and stop one take; the sleep between them sets its
     * real length, so a larger millis gives a longer recording.
     */
    private static void record(CaptureActivity a, long millis) throws InterruptedException {
        a.recordButton.performClick();
        assertTrue(a.recording);
        Thread.sleep(millis);
        a.recordButton.performClick();
    }

    private static String cached(String name) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), name).getPath();
    }

    /**
     * Sleeps first so audio work really advances, then runs the main-looper tasks due within the
     * same millis so UI callbacks such as seek bar updates catch up.
     */
    private static void idle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void recordsWavPlaysItBackAndReturnsIt() throws Exception {
        String path = cached("a.wav");
        ActivityController<CaptureActivity> c = show(11, path, 1, false, false);
        CaptureActivity a = c.get();
        record(a, 300);
        // Back after a take does not close the screen: the record button is still there, and a
        // second, longer take follows.
        a.backButton.performClick();
        assertNotNull(a.recordButton);
        assertFalse(a.isFinishing());
        record(a, 600);

        a.playButton.performClick();
        idle(200);
        assertTrue(a.seekBar.getProgress() > 0);
        a.playButton.performClick();
        // Calls the seek bar's listener directly, as a user drag (fromUser true) to 300;
        // played_offset must take the bar's value.
        shadowOf(a.seekBar).getOnSeekBarChangeListener().onProgressChanged(a.seekBar, 300, true);
        assertEquals(300, a.played_offset);
        a.doneButton.performClick();
        c.pause().stop().destroy();

        // Format 1 is reported as audio/wav, with handle 11, the output path, code 0 and a null
        // message.
        assertTrue(Platform.calls.contains("CaptureActivity.NativeOnResult(11, " + path + ", audio/wav, 0, null)"));
        byte[] wav = Files.readAllBytes(new File(path).toPath());
        ByteBuffer h = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        // Canonical 44-byte WAV header: RIFF at 0, WAVE at 8, RIFF size at offset 4 equal to file
        // length minus 8, data size at offset 40 equal to file length minus 44; a 16044-byte file
        // gives 16036 and 16000.
        assertEquals("RIFFWAVE", new String(wav, 0, 4) + new String(wav, 8, 4));
        assertEquals(wav.length - 8, h.getInt(4));
        assertEquals(wav.length - 44, h.getInt(40));
        assertTrue(h.getInt(40) > 0);
    }

    @Test
    public void mp4WithListeningDisabledEndsRightAfterStop() {
        String path = cached("a.m4a");
        // With format 0 and start true, recording begins as the screen opens, so the first click
        // stops it; with listening disabled that stop finishes the screen at once and the result
        // is audio/mp4.
        ActivityController<CaptureActivity> c = show(12, path, 0, true, true);
        c.get().recordButton.performClick();
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        assertTrue(Platform.calls.contains("CaptureActivity.NativeOnResult(12, " + path + ", audio/mp4, 0, null)"));
        assertTrue(new File(path).length() > 0);
    }

    @Test
    public void startFailureAndMissingToolsEndTheScreenWithTheirCodes() {
        // A path in a directory that does not exist makes the start fail, so the result has no
        // path or type and MultimediaToolsImpl.ERROR_START as its code.
        show(13, "/nonexistent/a.wav", 1, true, false).pause().stop().destroy();
        assertTrue(Platform.calls.contains("CaptureActivity.NativeOnResult(13, null, null, " + MultimediaToolsImpl.ERROR_START + ", null)"));

        // With handle 0 the screen is already finishing after setup and its result field is 5.
        CaptureActivity noTools = show(0, cached("b.wav"), 1, true, false).get();
        assertTrue(noTools.isFinishing());
        assertEquals(5, noTools.result);
    }

    @Test
    public void playedTimeStopsAtTheDuration() throws Exception {
        CaptureActivity a = show(14, cached("c.wav"), 1, false, false).get();
        record(a, 300);
        a.playButton.performClick();
        // Moving lastmillis a minute back makes one ticker run see 60 s elapsed, far past the 300
        // ms take, so played_offset must clamp to the player's duration.
        a.lastmillis -= 60_000;
        new ProgressTicker(a, 1).run();
        assertEquals(a.player.getDuration(), a.played_offset);
    }
}
