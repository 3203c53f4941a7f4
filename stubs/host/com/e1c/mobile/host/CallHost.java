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

/**
 * Stand-in for the part of Android that runs the call services, which Robolectric only records:
 * a started VoIPService is created (or the running one reused) and handed the intent, one that
 * stopped itself is destroyed, binding VoIPOngoingService reaches a running instance, and that
 * bound-only service is destroyed after its last unbind.
 */
public final class CallHost {

    private static ServiceController<VoIPService> call;
    private static ServiceController<VoIPOngoingService> ongoing;
    /** The unbinds seen so far: one after the last bind destroys the bound-only service. */
    private static int unbinds;

    private CallHost() {}

    /** Ends a call service left running and makes VoIPOngoingService bindable. */
    public static void install() {
        if (call != null)
            call.destroy();
        call = null;
        unbinds = 0;
        bindable();
    }

    /** A new VoIPOngoingService, which the next bind reaches. */
    private static void bindable() {
        Application app = RuntimeEnvironment.getApplication();
        ongoing = Robolectric.buildService(VoIPOngoingService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
            new ComponentName(app, VoIPOngoingService.class), ongoing.get().onBind(null));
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
            } else if (shadowOf(app).getUnboundServiceConnections().size() > unbinds
                && shadowOf(app).getBoundServiceConnections().isEmpty()) {
                unbinds = shadowOf(app).getUnboundServiceConnections().size();
                ongoing.destroy();
                bindable();
            } else {
                return;
            }
        }
    }
}
