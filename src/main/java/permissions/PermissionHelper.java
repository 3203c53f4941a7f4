/*
 * Both public checks go through check(), which returns a PackageManager result code. The context
 * test comes before the version test, so a null context is denied even below API 31.
 */
package permissions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The Bluetooth permissions of API 31+; granted below it. No context means denied.
 */
public final class PermissionHelper {

    private PermissionHelper() {}

    public static int checkConnectPermission(Context context) {
        return check(context, Manifest.permission.BLUETOOTH_CONNECT);
    }

    public static int checkScanPermission(Context context) {
        return check(context, Manifest.permission.BLUETOOTH_SCAN);
    }

    private static int check(Context context, String permission) {
        if (context == null)
            return PackageManager.PERMISSION_DENIED;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
            return PackageManager.PERMISSION_GRANTED;
        // From API 31 the answer is whatever the context's own checkSelfPermission returns.
        return context.checkSelfPermission(permission);
    }
}
