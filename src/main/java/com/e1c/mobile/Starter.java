package com.e1c.mobile;

/**
 * Start-up state of the native core.
 */
public final class Starter {

    /** Not a compile-time constant: reading it runs this class's static initialization. */
    public static String tag = Starter.class.getSimpleName();

    static volatile boolean initialized;

    public static void setInitialized(boolean value) {
        initialized = value;
    }
}
