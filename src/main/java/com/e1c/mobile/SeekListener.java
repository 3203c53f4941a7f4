package com.e1c.mobile;

import android.widget.SeekBar;

/**
 * Moves playback to where the user dragged the seek bar, with the same offset bookkeeping as the
 * play button. Mode 1 is audio playback, 0 video.
 */
public final class SeekListener implements SeekBar.OnSeekBarChangeListener {

    public final CaptureActivity activity;
    public final int mode;

    public SeekListener(CaptureActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser || activity.player == null)
            return;
        activity.player.seekTo(progress);
        activity.played_offset = progress;
        activity.elapsedText.setText(activity.formatTime(progress));
        activity.lastmillis = System.currentTimeMillis();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
