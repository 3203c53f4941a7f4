/*
 * Each notice only goes to Platform.call with its name and id.
 */
package com.e1c.mobile.host;

import com.e1c.mobile.videocalls.VideoCalls;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native platform core: the call notices VideoCalls hands it.
 */
@Implements(VideoCalls.class)
public class ShadowVideoCalls {

    @Implementation
    protected static void onCallAnswered(String callId) {
        Platform.call("VideoCalls.onCallAnswered", callId);
    }

    @Implementation
    protected static void onCallFinished(String callId) {
        Platform.call("VideoCalls.onCallFinished", callId);
    }

    @Implementation
    protected static void onOutgoingCallPlaced(String callId) {
        Platform.call("VideoCalls.onOutgoingCallPlaced", callId);
    }

    @Implementation
    protected static void openInfobase(String infobaseId) {
        Platform.call("VideoCalls.openInfobase", infobaseId);
    }
}
