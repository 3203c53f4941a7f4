package com.e1c.mobile;

import android.content.BroadcastReceiver;

/**
 * The receiver type for call and local broadcasts that CallAudioCompat registers on App; its
 * registrant supplies onReceive.
 */
public abstract class LocalReceiver extends BroadcastReceiver {
}
