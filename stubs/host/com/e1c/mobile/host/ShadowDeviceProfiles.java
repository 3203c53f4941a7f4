package com.e1c.mobile.host;

import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;

/**
 * Stand-in for the device's recording profiles: both cameras of ShadowDeviceCamera record one
 * profile, MPEG-4 with H.264 at 640x480 and 30 fps and AAC sound, which is their lowest and their
 * highest quality; they have no other.
 */
@Implements(CamcorderProfile.class)
public class ShadowDeviceProfiles extends ShadowCamcorderProfile {

    @Implementation
    protected static boolean hasProfile(int cameraId, int quality) {
        return (cameraId == 0 || cameraId == 1)
            && (quality == CamcorderProfile.QUALITY_LOW || quality == CamcorderProfile.QUALITY_HIGH);
    }

    @Implementation
    protected static CamcorderProfile get(int cameraId, int quality) {
        return hasProfile(cameraId, quality) ? createProfile(30, quality, MediaRecorder.OutputFormat.MPEG_4,
            MediaRecorder.VideoEncoder.H264, 2_000_000, 30, 640, 480, MediaRecorder.AudioEncoder.AAC, 96_000, 44_100, 1) : null;
    }
}
