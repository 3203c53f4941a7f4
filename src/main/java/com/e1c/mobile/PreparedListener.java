package com.e1c.mobile;

import android.media.MediaPlayer;

/**
 * Fills the playback screen's duration text and seek bar range (milliseconds) once the player is
 * prepared. Mode 1 is audio playback, 0 video.
 */
public final class PreparedListener implements MediaPlayer.OnPreparedListener {

    public final int mode;
    public final CaptureActivity activity;

    public PreparedListener(int mode, CaptureActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        int duration = player.getDuration();
        if (activity.durationText != null)
            activity.durationText.setText(activity.formatTime(duration));
        if (activity.seekBar != null)
            activity.seekBar.setMax(duration);
    }
}
