/*
 * Receiver for WebRTC video frames, bracketed by start and stop notices.
 */
package com.e1c.mobile;

import org.webrtc.VideoFrame;

public interface FrameListener {

    void onStart();
    void onStop();
    void onFrame(VideoFrame frame);
}
