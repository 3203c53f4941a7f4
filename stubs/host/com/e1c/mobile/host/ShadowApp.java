/*
 * Each of App's natives only records its name and arguments as a line in Platform.
 */
package com.e1c.mobile.host;

import android.content.Intent;

import com.e1c.mobile.App;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for the native platform core: App's natives (start, shutdown, library unload, activity
 * results).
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

    @Implementation
    protected static void NativeOnActivityResult(int requestCode, int resultCode, Intent data) {
        Platform.call("App.NativeOnActivityResult", requestCode, resultCode, data);
    }
}
