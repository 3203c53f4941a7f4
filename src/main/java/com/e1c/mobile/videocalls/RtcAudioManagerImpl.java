package com.e1c.mobile.videocalls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import app.compat.CallAudioCompat;

import com.e1c.mobile.RtcAudioManager;
import com.e1c.mobile.VoIPConnection;

/**
 * The call's audio: saves the device's audio settings on start (VoIPService.onDestroy restores
 * them), follows wired and Bluetooth headsets and routes the call to Bluetooth, then a wired
 * headset, then the earpiece (or the speaker on a device without one). With a Telecom connection
 * the route is asked of Telecom, otherwise it is set on the AudioManager.
 */
public class RtcAudioManagerImpl implements RtcAudioManager {

    public boolean running;
    public Context context;
    public BroadcastReceiver headsetReceiver;
    public RtcBluetoothManager bluetoothManager;
    public VoIPConnection connection;
    public boolean savedSpeakerphoneOn;
    public boolean savedMicrophoneMute;
    public int savedAudioMode;
    public AudioManager audioManager;
    /** The microphone is muted while this is false. */
    public boolean unmuted = true;
    private boolean wiredHeadset;

    public RtcAudioManagerImpl(Context context, VoIPConnection connection) {
        this.context = context;
        this.connection = connection;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        bluetoothManager = new RtcBluetoothManager(context, this);
    }

    public void start() {
        if (running)
            return;

        savedAudioMode = audioManager.getMode();
        savedSpeakerphoneOn = audioManager.isSpeakerphoneOn();
        savedMicrophoneMute = audioManager.isMicrophoneMute();

        audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL,
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        // Telecom sets the mode of a self-managed call itself.
        if (connection == null || !VoIPService.CONNECTION_SERVICE_AVAILABLE)
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

        headsetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                wiredHeadset = (intent.getIntExtra("state", 0) == 1);
                updateAudioDeviceState();
            }
        };
        context.registerReceiver(headsetReceiver, new IntentFilter(AudioManager.ACTION_HEADSET_PLUG));
        running = true;
    }

    public void updateAudioDeviceState() {
        boolean bluetooth = bluetoothManager.headsetConnected();
        boolean earpiece = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);

        if (connection != null && VoIPService.CONNECTION_SERVICE_AVAILABLE) {
            if (bluetooth)
                CallAudioCompat.setAudioRouteBluetooth(connection);
            else if (wiredHeadset)
                CallAudioCompat.setAudioRouteWired(connection);
            else if (earpiece)
                CallAudioCompat.setAudioRouteEarpiece(connection);
            else
                CallAudioCompat.setAudioRouteSpeakerphone(connection);
        } else {
            if (bluetooth)
                bluetoothManager.startAudio();
            else
                bluetoothManager.stopAudio();
            audioManager.setSpeakerphoneOn(!bluetooth && !wiredHeadset && !earpiece);
        }

        if (audioManager.isMicrophoneMute() == unmuted)
            audioManager.setMicrophoneMute(!unmuted);
    }
}
