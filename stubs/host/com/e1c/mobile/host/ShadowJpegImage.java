/*
 * Each image's only plane holds a JPEG of ShadowDeviceCamera's scene at its size.
 */
package com.e1c.mobile.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;

/**
 * Stand-in for the camera's JPEG encoder behind an ImageReader: an image's one plane holds a JPEG
 * of the reader's size showing ShadowDeviceCamera's scene.
 */
@Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
public class ShadowJpegImage extends ShadowImageReader.ShadowSurfaceImage {

    @RealObject
    private Object image;

    @Implementation
    protected Object nativeCreatePlanes(int numPlanes, int readerFormat, long readerUsage) throws ClassNotFoundException {
        Class<?> imageClass = Class.forName("android.media.ImageReader$SurfaceImage");
        Class<?> plane = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
        // One plane whatever numPlanes and readerFormat say.
        Object planes = Array.newInstance(plane, 1);
        Array.set(planes, 0, ReflectionHelpers.callConstructor(plane, ClassParameter.from(imageClass, image),
            ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
            ClassParameter.from(ByteBuffer.class, ByteBuffer.wrap(ShadowDeviceCamera.jpeg(getWidth(), getHeight())))));
        return planes;
    }
}
