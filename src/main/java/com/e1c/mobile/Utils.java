package com.e1c.mobile;

/**
 * Static utilities shared by the app's screens.
 */
public final class Utils {

    /** The platform's localized string for an IDS_ key. */
    public static native String NativeLoadString(String id);
}
