package com.e1c.mobile.videocalls;

/**
 * What a call notification's or screen's action does.
 */
public enum CallActionType {
    eDefault, eAnswerCall, eDeclineCall, eEndCall
}
