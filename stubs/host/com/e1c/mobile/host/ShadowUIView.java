package com.e1c.mobile.host;

import com.e1c.mobile.UIView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Stand-in for the native platform core: the end of a view animation it started (handle, finished).
 */
@Implements(UIView.class)
public class ShadowUIView extends ShadowViewGroup {

    @Implementation
    protected static void NativeOnAnimationEnd(long handle, boolean finished) {
        Platform.call("UIView.NativeOnAnimationEnd", handle, finished);
    }
}
