package com.e1c.mobile.host;

import com.e1c.mobile.CaptureActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for the native platform core: CaptureActivity's natives. NativeOnResult is where the
 * platform receives the capture's result (path, mime type, code, description).
 */
@Implements(CaptureActivity.class)
public class ShadowCaptureActivity extends ShadowActivity {

    @Implementation
    protected static void NativeOnResult(long nhandle, String path, String mime, int result, String description) {
        Platform.call("CaptureActivity.NativeOnResult", nhandle, path, mime, result, description);
    }
}
