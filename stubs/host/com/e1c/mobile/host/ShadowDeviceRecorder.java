package com.e1c.mobile.host;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.Util;

import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Stand-in for the device's media recorder, which has no encoder here: when a recording stops, its
 * output file gets a plain record of what was recorded, "recorded <output format> <duration ms>
 * <frame width> <frame height>" (the duration is the time between start and stop; 0x0 without
 * video), which ShadowMediaDecoder reads back for a MediaPlayer. As on a device, prepare() opens
 * the output and throws IOException for one it can't write.
 */
@Implements(MediaRecorder.class)
public class ShadowDeviceRecorder extends ShadowMediaRecorder {

    static final String RECORD = "recorded ";
    private long startedAt;

    @Implementation
    protected void prepare() {
        try {
            new FileOutputStream(getOutputPath()).close();
        } catch (IOException e) {
            throw Util.<RuntimeException>sneakyThrow(e);
        }
        super.prepare();
    }

    @Implementation
    protected void start() {
        super.start();
        startedAt = SystemClock.elapsedRealtime();
    }

    @Implementation
    protected void stop() {
        super.stop();
        try (FileWriter out = new FileWriter(getOutputPath())) {
            out.write(RECORD + getOutputFormat() + " " + (SystemClock.elapsedRealtime() - startedAt) + " "
                + getVideoWidth() + " " + getVideoHeight() + "\n");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
