package com.e1c.mobile.host;

import android.media.ImageReader;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageReader;

/**
 * Stand-in for the camera's ImageReader in either graphics mode: Robolectric's plain reader, whose
 * surface a still capture posts to (ShadowCamera2Session) and whose image ShadowJpegImage fills
 * with the camera's JPEG. The native mode's reader takes only a JPEG buffer, which no producer
 * here makes.
 */
@Implements(ImageReader.class)
public class ShadowJpegReader extends ShadowImageReader {
}
