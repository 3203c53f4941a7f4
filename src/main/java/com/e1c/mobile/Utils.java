package com.e1c.mobile;

import android.content.pm.ActivityInfo;
import android.view.Surface;

/**
 * Static utilities shared by the app's screens.
 */
public final class Utils {

    /** The platform's localized string for an IDS_ key. */
    public static native String NativeLoadString(String id);

    /** Read by screens to make sure this class is initialised. */
    public static boolean initialized = true;

    /** False on devices whose sensor angles are a quarter turn off the display's. */
    public static boolean sensorRotation = true;

    /** The app's cache directory. */
    public static String getCacheDirectory() {
        return App.sActivity.getCacheDir().getAbsolutePath();
    }

    /** Makes sure the directory exists. */
    public static void prepareDirectory(java.io.File dir) {
        dir.mkdirs();
    }

    /** A new, unique, empty file under cacheDir/subdir with the given extension; null on failure. */
    public static java.io.File createOutputFile(String subdir, String ext) {
        java.io.File dir = new java.io.File(getCacheDirectory(), subdir);
        prepareDirectory(dir);
        try {
            return java.io.File.createTempFile("capture", ext, dir);
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /** Density-independent pixels to pixels. */
    public static int dpToPx(android.content.Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Surface.ROTATION_0..270 to the matching ActivityInfo.SCREEN_ORIENTATION_* value. */
    public static int rotationToOrientation(int rotation) {
        switch (rotation) {
            case Surface.ROTATION_90: return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            case Surface.ROTATION_180: return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            case Surface.ROTATION_270: return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            default: return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
    }

    /** Writes one line to the system log; a null message is written as "null". */
    public static void log(String message) {
        android.util.Log.i("1C", String.valueOf(message));
    }

    public static void logValue(String name, String value) {
        log(name + ": " + value);
    }

    public static void consoleLog(String... parts) {
        log(String.join(" ", parts));
    }
}
