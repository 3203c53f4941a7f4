package com.e1c.mobile;

/**
 * Updates playback progress every 50 ms for as long as player is non-null. The two modes differ
 * only in how the end of playback is shown.
 */
public final class ProgressTicker implements Runnable
{
    public final int mode;
    public final CaptureActivity activity;

    public ProgressTicker(final CaptureActivity activity, final int mode)
    {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
        case 0:
            CaptureActivity captureActivity = this.activity;
            if (captureActivity.player != null) {
                long now = System.currentTimeMillis();
                if (captureActivity.playing) {
                    // Wall-clock time since the last tick is added and clamped to the duration.
                    // Example: offset 1950, a 60 ms tick and duration 2000 give 2000, not 2010.
                    long elapsed = now - captureActivity.lastTickTime;
                    captureActivity.playedOffset = Math.min(captureActivity.playedOffset + elapsed, captureActivity.player.getDuration());
                    captureActivity.elapsedText.setText(captureActivity.formatTime(captureActivity.playedOffset));
                    captureActivity.seekBar.setProgress((int)captureActivity.playedOffset);
                    // Once the player has stopped, the offset rewinds to 0 for the next play.
                    if (!captureActivity.player.isPlaying()) {
                        captureActivity.playedOffset = 0L;
                        captureActivity.stopPlayAnimation();
                    }
                }

                // Updated even while paused, so resuming does not count the paused time as played.
                captureActivity.lastTickTime = now;
                // Reposting stops only once player is null.
                captureActivity.handler.postDelayed(this, 50L);
            }
            return;
        default:
            CaptureActivity owner = this.activity;
            if (owner.player != null) {
                long currentTime = System.currentTimeMillis();
                if (owner.playing) {
                    long delta = currentTime - owner.lastTickTime;
                    owner.playedOffset = Math.min(owner.playedOffset + delta, owner.player.getDuration());
                    owner.elapsedText.setText(owner.formatTime(owner.playedOffset));
                    owner.seekBar.setProgress((int)owner.playedOffset);
                    if (!owner.player.isPlaying()) {
                        owner.playedOffset = 0L;
                        owner.resetPlayIcon();
                    }
                }

                owner.lastTickTime = currentTime;
                owner.handler.postDelayed(this, 50L);
            }
            return;
        }
    }
}
