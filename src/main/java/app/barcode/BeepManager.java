/*
 * Works out whether a scan should beep and vibrate, and prepares the beep player. It reads both
 * settings from the activity's default shared preferences and, when a beep is wanted, loads a raw
 * resource into a MediaPlayer. The activity and mediaPlayer fields are typed Object and cast where
 * they are used, so activity must hold a CaptureActivity before initBeepSound runs. CaptureHandler
 * later reads playBeep, vibrate and mediaPlayer to react to a result.
 */
package app.barcode;

import barcode.PlayerCompletionListener;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.zxing.client.android.CaptureActivity;

import java.io.IOException;

public final class BeepManager {

    public boolean playBeep;
    public boolean vibrate;
    public Object activity;
    public Object mediaPlayer;

    public void initBeepSound() {
        CaptureActivity activity = (CaptureActivity) this.activity;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean shouldPlayBeep = preferences.getBoolean("preferences_play_beep", true);
        // A beep preference of true is still overridden unless the ringer is in normal mode, so
        // silent and vibrate-only phones stay quiet.
        if (shouldPlayBeep
                && ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getRingerMode()
                        != AudioManager.RINGER_MODE_NORMAL) {
            shouldPlayBeep = false;
        }
        this.playBeep = shouldPlayBeep;
        this.vibrate = preferences.getBoolean("preferences_vibrate", false);
        // The player is built only on the first call that wants a beep, and later calls reuse it.
        if (shouldPlayBeep && this.mediaPlayer == null) {
            // Volume keys then adjust the music stream, which is the stream the beep plays on.
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(new PlayerCompletionListener());
            AssetFileDescriptor file = activity.getResources().openRawResourceFd(2131492864);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(0.1f, 0.1f);
                mediaPlayer.prepare();
            } catch (IOException e) {
                Log.w("BeepManager", e);
                // If loading fails, mediaPlayer stays null even though playBeep may be true, so
                // users of the player must null-check before start.
                mediaPlayer = null;
            }
            this.mediaPlayer = mediaPlayer;
        }
    }
}
