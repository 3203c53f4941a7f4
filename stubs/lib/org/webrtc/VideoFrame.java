package org.webrtc;

/**
 * Stand-in for WebRTC's VideoFrame (no WebRTC package is served here): only the type that
 * FrameListener.onFrame takes.
 */
public class VideoFrame {
}
