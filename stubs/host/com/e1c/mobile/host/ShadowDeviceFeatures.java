package com.e1c.mobile.host;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the device's declared features: the cameras of ShadowDeviceCamera (a back one with
 * a flash, a front one); every other feature as Robolectric's package manager answers it.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowDeviceFeatures extends ShadowApplicationPackageManager {

    private static final List<String> CAMERA = Arrays.asList(PackageManager.FEATURE_CAMERA,
        PackageManager.FEATURE_CAMERA_FRONT, PackageManager.FEATURE_CAMERA_FLASH);

    @Implementation
    @Override
    protected boolean hasSystemFeature(String name) {
        return CAMERA.contains(name) || super.hasSystemFeature(name);
    }
}
