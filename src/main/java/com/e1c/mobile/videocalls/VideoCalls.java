package com.e1c.mobile.videocalls;

import java.util.HashMap;

/**
 * The calls' states by call id, and the call notices handed to the native platform.
 */
public final class VideoCalls {

    private static final HashMap<String, String> states = new HashMap<>();

    private VideoCalls() {}

    /** Stores the call's state; null removes it. */
    public static synchronized void setCallState(String callId, String state) {
        if (state == null)
            states.remove(callId);
        else
            states.put(callId, state);
    }

    /** The call's state, or "" when none is stored. */
    public static synchronized String getCallState(String callId) {
        String state = states.get(callId);
        return state == null ? "" : state;
    }

    public static native void onCallAnswered(String callId);

    public static native void onCallFinished(String callId);

    public static native void onOutgoingCallPlaced(String callId);

    /** Asks the platform to open the infobase in App, which then takes the call over. */
    public static native void openInfobase(String infobaseId);
}
