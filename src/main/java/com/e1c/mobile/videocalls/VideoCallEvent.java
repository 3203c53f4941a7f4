package com.e1c.mobile.videocalls;

/**
 * The states a call id can be in, as kept by VideoCalls.
 */
public final class VideoCallEvent {

    public static final String INCOMING_ANDROID_PUSH   = "incomingAndroidPush";
    public static final String INCOMING_REPORTED       = "incomingReported";
    public static final String INCOMING_ANSWER_PRESSED = "incomingAnswerPressed";
    public static final String CALL_IN_PROGRESS        = "callInProgress";

    private VideoCallEvent() {}
}
