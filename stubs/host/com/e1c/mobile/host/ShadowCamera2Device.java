package com.e1c.mobile.host;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Size;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * Stand-in for the device's cameras on the Camera2 API: the two cameras of ShadowDeviceCamera,
 * "0" (back, sensor at 90 degrees, with a flash) and "1" (front, at 270, no flash), at hardware
 * level FULL, with the same JPEG sizes. Opening, sessions and requests are Robolectric's; a still
 * capture's picture comes from ShadowCamera2Session and ShadowJpegImage.
 */
@Implements(CameraManager.class)
public class ShadowCamera2Device extends ShadowCameraManager {

    /** The device's internal format for JPEG output (HAL_PIXEL_FORMAT_BLOB). */
    private static final int BLOB = 0x21;

    @Implementation
    @Override
    protected String[] getCameraIdList() throws CameraAccessException {
        Map<String, CameraCharacteristics> cameras = ReflectionHelpers.getStaticField(ShadowCameraManager.class, "cameraIdToCharacteristics");
        if (cameras.isEmpty()) {
            addCamera("0", characteristics(CameraCharacteristics.LENS_FACING_BACK, 90, true));
            addCamera("1", characteristics(CameraCharacteristics.LENS_FACING_FRONT, 270, false));
        }
        return super.getCameraIdList();
    }

    private static CameraCharacteristics characteristics(int facing, int orientation, boolean flash) {
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(c);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, orientation);
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
            .addOutputSize(BLOB, new Size(320, 240))
            .addOutputSize(BLOB, new Size(640, 480))
            .addOutputSize(BLOB, new Size(800, 600)).build());
        return c;
    }

    /** Makes both cameras LEGACY (Camera1 underneath), so the app takes the old API. */
    public static void legacy() throws CameraAccessException {
        CameraManager manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        for (String id : manager.getCameraIdList())
            ((ShadowCameraCharacteristics) Shadow.extract(manager.getCameraCharacteristics(id)))
                .set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY);
    }
}
