package org.webrtc;

/**
 * Stand-in for WebRTC's CameraVideoCapturer (no WebRTC package is served here): only its camera
 * events interface, which CameraEventsAdapter implements.
 */
public interface CameraVideoCapturer {

    interface CameraEventsHandler {
        void onCameraError(String errorDescription);
        void onCameraDisconnected();
        void onCameraFreezed(String errorDescription);
        void onCameraOpening(String cameraName);
        void onFirstFrameAvailable();
        void onCameraClosed();
    }
}
