package com.e1c.mobile.host;

import com.e1c.mobile.CaptureActivity;
import com.e1c.mobile.MultimediaToolsImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native platform core: CaptureActivity's natives. NativeOnResult is where the
 * platform receives the capture's result (path, mime type, code, description);
 * NativeGetMultimediaToolsImpl hands out the platform's audio recorder, one per request handle.
 */
@Implements(CaptureActivity.class)
public class ShadowCaptureActivity extends ShadowActivity {

    /** The platform's audio recorder per capture request; handle 0 is no request, so none. */
    public static final Map<Long, MultimediaToolsImpl> tools = new HashMap<>();

    @Implementation
    protected static void NativeOnResult(long nhandle, String path, String mime, int result, String description) {
        Platform.call("CaptureActivity.NativeOnResult", nhandle, path, mime, result, description);
    }

    @Implementation
    protected static synchronized MultimediaToolsImpl NativeGetMultimediaToolsImpl(long nhandle) {
        return nhandle == 0 ? null : tools.computeIfAbsent(nhandle, h -> new MultimediaToolsImpl());
    }
}
