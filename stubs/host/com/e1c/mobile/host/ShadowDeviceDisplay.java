package com.e1c.mobile.host;

import android.app.Application;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;

/**
 * Stand-in for the device's display density as an app's bitmaps get it: when the app starts, a
 * device makes it the density of every bitmap decoded or made without one (Robolectric does so only
 * in native graphics; in the default mode bitmaps stay mdpi whatever the qualifiers).
 */
@Implements(Application.class)
public class ShadowDeviceDisplay extends ShadowApplication {

    @RealObject
    private Application application;

    @Implementation
    protected void onCreate() {
        Bitmap.setDefaultDensity(application.getResources().getDisplayMetrics().densityDpi);
    }
}
