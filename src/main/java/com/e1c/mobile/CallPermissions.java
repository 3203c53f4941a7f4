package com.e1c.mobile;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The runtime permissions a call needs, by the platform's codes: 10020 microphone, 10021 camera.
 */
public final class CallPermissions {

    private CallPermissions() {}

    /** Runtime permissions exist from API 23. */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean hasPermission(Context context, int code) {
        String permission = (code == 10020) ? Manifest.permission.RECORD_AUDIO : Manifest.permission.CAMERA;
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
