package com.e1c.mobile.videocalls;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Holds the ongoing-call notification in the foreground while VoIPService is bound to it.
 */
public class VoIPOngoingService extends Service {

    /** The ongoing notification's id; VoIPService re-posts under the same one. */
    static final int ONGOING_CALL_NOTIFICATION = 0x7000_0002;

    /** Hands the bound caller this service. */
    public final class LocalBinder extends Binder {
        public final VoIPOngoingService service = VoIPOngoingService.this;
    }

    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void showNotification(Notification n) {
        startForeground(ONGOING_CALL_NOTIFICATION, n);
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }
}
