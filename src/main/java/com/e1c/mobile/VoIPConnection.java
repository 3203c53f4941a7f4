/*
 * The Telecom connection for the current call. Each callback looks up the shared VoIPService and
 * forwards to it, doing nothing when there is no instance. Answer opens the app with an answer
 * action, reject broadcasts a decline, and abort ends the call the same way as disconnect.
 */
package com.e1c.mobile;

import android.content.Intent;
import android.telecom.Connection;

import com.e1c.mobile.videocalls.CallActionType;
import com.e1c.mobile.videocalls.VoIPService;

/**
 * The Telecom connection of the current call; Telecom's requests go to VoIPService.
 */
public class VoIPConnection extends Connection {

    public VoIPConnection() {
        // Tells Telecom that this call's audio is VoIP.
        setAudioModeIsVoip(true);
    }

    @Override
    public void onShowIncomingCallUi() {
        VoIPService s = VoIPService.getSharedInstance();
        if (s != null)
            s.showIncomingCallUI();
    }

    @Override
    public void onAnswer() {
        VoIPService s = VoIPService.getSharedInstance();
        // The activity is started from a service context, which needs FLAG_ACTIVITY_NEW_TASK.
        if (s != null)
            s.startActivity(s.createAppActionIntent(CallActionType.eAnswerCall)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void onReject() {
        VoIPService s = VoIPService.getSharedInstance();
        if (s != null)
            s.sendBroadcast(s.createActionIntent(CallActionType.eDeclineCall));
    }

    @Override
    public void onDisconnect() {
        VoIPService s = VoIPService.getSharedInstance();
        if (s != null)
            s.onDisconnectCallFromConnection();
    }

    @Override
    public void onAbort() {
        onDisconnect();
    }
}
