package com.e1c.mobile.videocalls;

import android.app.NotificationChannel;

/**
 * The wanted settings of one notification channel; configure applies them to a new channel
 * before it is registered.
 */
public abstract class NotificationChannelSpec {

    public final String id;
    public final CharSequence name;
    public final int importance;
    public final boolean silent;

    protected NotificationChannelSpec(String id, CharSequence name, int importance, boolean silent) {
        this.id = id;
        this.name = name;
        this.importance = importance;
        this.silent = silent;
    }

    public abstract NotificationChannel configure(NotificationChannel channel);
}
