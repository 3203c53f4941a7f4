/*
 * A playback ticker for CaptureActivity that reschedules itself. Each run, while playing, adds the
 * wall-clock time since lastmillis to played_offset, capped at the player's duration. It then
 * updates the elapsed text and seek bar and reposts itself on the activity's handler after 50 ms.
 * When the player has stopped, the offset goes back to 0 and the icon is reset. The two modes
 * differ only in that reset: mode 0 calls stopPlayAnimation, the others resetPlayIcon.
 */
package com.e1c.mobile;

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
            // A null player ends the loop, since nothing is reposted.
            if (captureActivity.player != null) {
                long now = System.currentTimeMillis();
                if (captureActivity.playing) {
                    long elapsed = now - captureActivity.lastmillis;
                    // Offset 1000 plus 60 ms elapsed, with duration 1030, gives min(1060, 1030) =
                    // 1030.
                    captureActivity.played_offset = Math.min(captureActivity.played_offset + elapsed, captureActivity.player.getDuration());
                    captureActivity.elapsedText.setText(captureActivity.formatTime(captureActivity.played_offset));
                    captureActivity.seekBar.setProgress((int)captureActivity.played_offset);
                    if (!captureActivity.player.isPlaying()) {
                        captureActivity.played_offset = 0L;
                        captureActivity.stopPlayAnimation();
                    }
                }

                // lastmillis is updated while paused too, so paused time isn't counted when
                // playback resumes.
                captureActivity.lastmillis = now;
                captureActivity.handler.postDelayed(this, 50L);
            }
            return;
        default:
            CaptureActivity owner = this.activity;
            if (owner.player != null) {
                long currentTime = System.currentTimeMillis();
                if (owner.playing) {
                    long delta = currentTime - owner.lastmillis;
                    owner.played_offset = Math.min(owner.played_offset + delta, owner.player.getDuration());
                    owner.elapsedText.setText(owner.formatTime(owner.played_offset));
                    owner.seekBar.setProgress((int)owner.played_offset);
                    if (!owner.player.isPlaying()) {
                        owner.played_offset = 0L;
                        owner.resetPlayIcon();
                    }
                }

                owner.lastmillis = currentTime;
                owner.handler.postDelayed(this, 50L);
            }
            return;
        }
    }
}
