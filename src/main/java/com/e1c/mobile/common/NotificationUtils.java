/*
 * Sets the small icon, which Android requires on every notification it posts.
 */
package com.e1c.mobile.common;

import android.app.Notification;
import android.content.Context;

/**
 * Settings every notification of the app gets.
 */
public final class NotificationUtils {

    private NotificationUtils() {}

    public static void applyDefaults(Context context, Notification.Builder builder) {
        builder.setSmallIcon(android.R.drawable.sym_call_incoming);
    }
}
