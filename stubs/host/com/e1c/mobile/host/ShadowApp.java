package com.e1c.mobile.host;

import com.e1c.mobile.App;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for the native platform core: App's natives (start, shutdown, library unload).
 */
@Implements(App.class)
public class ShadowApp extends ShadowActivity {

    @Implementation
    protected static void NativeAppInit(Object param) {
        Platform.call("App.NativeAppInit", param);
    }

    @Implementation
    protected static void NativeAppTerm() {
        Platform.call("App.NativeAppTerm");
    }

    @Implementation
    protected static void NativeUnLoadLibs() {
        Platform.call("App.NativeUnLoadLibs");
    }
}
