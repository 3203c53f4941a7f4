package com.e1c.mobile;

import android.content.Intent;

/**
 * Receives push messages for the platform.
 */
public final class PushNotificationService {

    /** A no-op probe that fails with UnsatisfiedLinkError when the native library is not loaded. */
    public static native void NativeFake();

    /** Handles push data carried by the intent that started the app. */
    public static void handleIntent(Intent intent) {
    }
}
