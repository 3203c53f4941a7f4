package com.e1c.mobile;

import android.content.BroadcastReceiver;

/**
 * The receiver type for phone state, audio and incoming-call broadcasts that CallAudioCompat
 * registers on App; its registrant supplies onReceive.
 */
public abstract class InternalReceiver extends BroadcastReceiver {
}
