package com.e1c.mobile.host;

import com.e1c.mobile.UIThread;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native platform core: the main thread's event pump.
 */
@Implements(UIThread.class)
public class ShadowUIThread {

    @Implementation
    protected static void NativeProcessEvents() {
        Platform.call("UIThread.NativeProcessEvents");
    }
}
