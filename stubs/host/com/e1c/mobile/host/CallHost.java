package com.e1c.mobile.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.e1c.mobile.videocalls.VoIPOngoingService;
import com.e1c.mobile.videocalls.VoIPService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Stand-in for the part of Android that runs the call services, which Robolectric only records:
 * a started VoIPService is created (or the running one reused) and handed the intent, one that
 * stopped itself is destroyed, and binding VoIPOngoingService reaches a running instance. The
 * media player (Robolectric's device) plays any source, such as the ring tone, as one second.
 */
public final class CallHost {

    private static ServiceController<VoIPService> call;

    private CallHost() {}

    /** Ends a call service left running and makes VoIPOngoingService bindable. */
    public static void install() {
        if (call != null)
            call.destroy();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Application app = RuntimeEnvironment.getApplication();
        VoIPOngoingService ongoing = Robolectric.setupService(VoIPOngoingService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
            new ComponentName(app, VoIPOngoingService.class), ongoing.onBind(null));
        call = null;
    }

    /** Runs posted work and the services' starts and stops until nothing is left to do. */
    public static void settle() {
        Application app = RuntimeEnvironment.getApplication();
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null) {
                if (call == null)
                    call = Robolectric.buildService(VoIPService.class, started).create();
                call.withIntent(started).startCommand(0, 0);
            } else if (call != null && shadowOf(call.get()).isStoppedBySelf()) {
                call.destroy();
                call = null;
            } else {
                return;
            }
        }
    }
}
