package com.e1c.mobile;

/**
 * Device tools (camera, microphone) of the platform. Its call notifier records that one of the
 * tools' entry points was called; instance is null until the platform installs a manager.
 */
public final class DeviceToolsManager {

    public static DeviceToolsManager instance;

    public final CallNotifier callNotifier = new CallNotifier();

    public CallNotifier getCallNotifier() {
        return callNotifier;
    }

    /** Counts the calls into the device tools. */
    public static final class CallNotifier {
        public int calls;

        public synchronized void notifyCalled(boolean flag) {
            calls++;
        }
    }
}
