package com.e1c.mobile.videocalls;

import android.app.NotificationChannel;

import app.compat.CallAudioCompat;

/**
 * The call channels by kind: 0 incoming (the service rings and vibrates itself), 1 ongoing (a
 * quiet status), 2 missed (the system defaults). A silent channel gets no sound.
 */
public final class DefaultChannelSpec extends NotificationChannelSpec {

    private final int kind;

    public DefaultChannelSpec(String id, String name, int importance, boolean silent, int kind) {
        super(id, name, importance, silent);
        this.kind = kind;
    }

    @Override
    public NotificationChannel configure(NotificationChannel channel) {
        if (silent)
            CallAudioCompat.clearChannelSound(channel);

        if (kind == 0 || kind == 1)
            CallAudioCompat.disableChannelVibration(channel);
        if (kind == 1)
            CallAudioCompat.disableChannelLights(channel);

        return channel;
    }
}
