package com.e1c.mobile.videocalls;

import android.content.ComponentName;
import android.os.IBinder;

/**
 * Kind 0: the call service's binding to VoIPOngoingService. Once bound, that service holds the
 * owner's ongoing-call notification in the foreground.
 */
public final class OngoingServiceConnectionImpl extends OngoingServiceConnection {

    private final int kind;
    private final VoIPService owner;

    public OngoingServiceConnectionImpl(int kind, VoIPService owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        if (!(binder instanceof VoIPOngoingService.LocalBinder))
            return;

        service = ((VoIPOngoingService.LocalBinder) binder).service;
        service.showNotification(owner.buildOngoingNotification());
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }
}
