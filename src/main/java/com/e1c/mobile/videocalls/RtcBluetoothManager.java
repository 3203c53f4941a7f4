/*
 * Tracks whether a Bluetooth headset is connected and drives the call's SCO audio link through the
 * owner's AudioManager. After each change it calls owner.updateAudioDeviceState(). start() has to
 * run first: it takes the default adapter, asks for the HEADSET profile proxy and registers one
 * receiver for headset connection and audio-state broadcasts. startAudio() moves an available
 * headset (1) to connecting (2) and arms a timeout on the main looper. The audio-connected
 * broadcast then moves it to connected (3), while the timeout or stopAudio() drops it back to
 * available (1).
 */
package com.e1c.mobile.videocalls;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Follows the Bluetooth headset for the call's audio and runs its SCO link when the call is not
 * routed by Telecom. States: 6 uninitialized, 0 no headset, 1 headset available, 2 SCO
 * connecting, 3 SCO connected. VoIPService.onDestroy stops it.
 */
public class RtcBluetoothManager {

    /** How long SCO may take to connect. */
    private static final int SCO_TIMEOUT_MS = 4000;

    public BluetoothAdapter bluetoothAdapter;
    /**
     * Nothing in this class sets the state back to 6, so start() does its setup once and later
     * calls return at once.
     */
    public int state = 6;
    public Context context;
    public BroadcastReceiver headsetReceiver;
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The guard matters because the timeout can fire after SCO has connected: startAudio at t=0
     * posts this for 4000 ms, and only if no audio-connected broadcast arrives by then does the
     * link get stopped and the state go back to 1.
     */
    public Runnable timeoutRunnable = () -> {
        if (state == 2)
            stopAudio();
    };
    public BluetoothHeadset bluetoothHeadset;
    private final RtcAudioManagerImpl owner;

    public RtcBluetoothManager(Context context, RtcAudioManagerImpl owner) {
        this.context = context;
        this.owner = owner;
    }

    /** Starts following the headset; on API 31+ only with BLUETOOTH_CONNECT granted. */
    public void start() {
        if (state != 6)
            return;

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter the state stays 6, so a later start() tries again, and startAudio()
        // does nothing because the state is not 1.
        if (bluetoothAdapter == null)
            return;

        state = 0;
        bluetoothAdapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                bluetoothHeadset = (BluetoothHeadset) proxy;
                state = headsetConnected() ? 1 : 0;
                owner.updateAudioDeviceState();
            }

            @Override
            public void onServiceDisconnected(int profile) {
                // This runs before the state is overwritten, so a connecting or connected SCO link
                // is torn down; stopAudio's own state of 1 is then replaced by 0.
                stopAudio();
                bluetoothHeadset = null;
                state = 0;
                owner.updateAudioDeviceState();
            }
        }, BluetoothProfile.HEADSET);

        headsetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                int extraState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                if (BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(intent.getAction())) {
                    if (extraState == BluetoothHeadset.STATE_AUDIO_CONNECTED) {
                        handler.removeCallbacks(timeoutRunnable);
                        state = 3;
                    }
                } else if (state != 2 && state != 3) {
                    state = headsetConnected() ? 1 : 0;
                }
                owner.updateAudioDeviceState();
            }
        };
        IntentFilter filter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        context.registerReceiver(headsetReceiver, filter);
    }

    public boolean headsetConnected() {
        // This is false until the profile proxy has arrived, which keeps the state at 0 in the
        // meantime.
        return bluetoothHeadset != null && !bluetoothHeadset.getConnectedDevices().isEmpty();
    }

    /** Starts SCO to an available headset, giving it SCO_TIMEOUT_MS to connect. */
    public void startAudio() {
        if (state != 1)
            return;
        AudioManager am = owner.audioManager;
        am.startBluetoothSco();
        am.setBluetoothScoOn(true);
        state = 2;
        handler.postDelayed(timeoutRunnable, SCO_TIMEOUT_MS);
    }

    public void stopAudio() {
        if (state != 2 && state != 3)
            return;
        handler.removeCallbacks(timeoutRunnable);
        AudioManager am = owner.audioManager;
        am.stopBluetoothSco();
        am.setBluetoothScoOn(false);
        // The state returns to 1 even if the headset has gone; the next connection broadcast or
        // proxy disconnect sets the real value.
        state = 1;
    }
}
