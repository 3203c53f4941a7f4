package com.e1c.mobile;

/**
 * Static utilities shared by the app's screens.
 */
public final class Utils {

    /** The platform's localized string for an IDS_ key. */
    public static native String NativeLoadString(String id);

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
