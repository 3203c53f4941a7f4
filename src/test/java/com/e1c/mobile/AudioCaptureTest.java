package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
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

    private ActivityController<CaptureActivity> show(long handle, String path, int format, boolean start, boolean disableListening) {
        App app = Robolectric.buildActivity(App.class).setup().get();
        CaptureActivity.show(handle, 1, 0, 0, 0, 0, false, 0, null, path, format, false, 8000, 0, start, disableListening, false, false);
        return Robolectric.buildActivity(CaptureActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    private static void record(CaptureActivity a) throws InterruptedException {
        a.recordButton.performClick();
        assertTrue(a.recording);
        Thread.sleep(600);
        a.recordButton.performClick();
    }

    private static void idle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void recordsWavPlaysItBackAndReturnsIt() throws Exception {
        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.wav").getPath();
        ActivityController<CaptureActivity> c = show(11, path, 1, false, false);
        CaptureActivity a = c.get();
        record(a);
        a.backButton.performClick();
        assertNotNull(a.recordButton);
        record(a);

        a.playButton.performClick();
        idle(200);
        assertTrue(a.seekBar.getProgress() > 0);
        a.playButton.performClick();
        shadowOf(a.seekBar).getOnSeekBarChangeListener().onProgressChanged(a.seekBar, 300, true);
        assertEquals(300, a.played_offset);
        a.doneButton.performClick();
        c.pause().stop().destroy();

        assertTrue(Platform.calls.contains("CaptureActivity.NativeOnResult(11, " + path + ", audio/wav, 0, null)"));
        byte[] wav = Files.readAllBytes(new File(path).toPath());
        ByteBuffer h = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFFWAVE", new String(wav, 0, 4) + new String(wav, 8, 4));
        assertEquals(wav.length - 8, h.getInt(4));
        assertEquals(wav.length - 44, h.getInt(40));
        assertTrue(h.getInt(40) > 8000);
    }
}
