package com.e1c.mobile.host;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

/**
 * Stand-in for the device's media recorder: when a recording stops, the recorded file gets a
 * media duration (the time between start and stop), which a MediaPlayer then reports for it.
 */
@Implements(MediaRecorder.class)
public class ShadowDeviceRecorder extends ShadowMediaRecorder {

    private long startedAt;

    @Implementation
    protected void start() {
        super.start();
        startedAt = SystemClock.elapsedRealtime();
    }

    @Implementation
    protected void stop() {
        super.stop();
        int duration = (int) (SystemClock.elapsedRealtime() - startedAt);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(getOutputPath()), new ShadowMediaPlayer.MediaInfo(duration, 0));
    }
}
