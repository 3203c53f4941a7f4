package com.e1c.mobile.videocalls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the decline and end actions of the call notifications and screen.
 */
public class VoIPActionsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        VoIPService s = VoIPService.getSharedInstance();
        if (s != null)
            s.handleVoIPAction(intent);
    }
}
