/*
 * Abstract base for WebRTC camera event handlers that fixes five events as final no-ops, leaving
 * any other handler methods to subclasses.
 */
package com.e1c.mobile;

import org.webrtc.CameraVideoCapturer;

public abstract class CameraEventsAdapter implements CameraVideoCapturer.CameraEventsHandler {

    @Override
    public final void onCameraOpening(String cameraName) {}
    @Override
    public final void onCameraError(String errorMsg) {}
    @Override
    public final void onCameraDisconnected() {}
    @Override
    public final void onCameraFreezed(String errorMsg) {}
    @Override
    public final void onCameraClosed() {}
}
