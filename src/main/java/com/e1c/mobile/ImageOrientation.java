/*
 * Plain holder for an image's mirroring flag, rotation angle and transform matrix.
 */
package com.e1c.mobile;

import android.graphics.Matrix;

public final class ImageOrientation {

    public  boolean mirrored;
    public  float   angle;
    public  Matrix  matrix;
}
