package barcode;

import android.media.MediaPlayer;

/**
 * Rewinds the beep when it ends, so the reused player starts it from the beginning.
 */
public final class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {

    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.seekTo(0);
    }
}
