package com.e1c.mobile;

import android.graphics.Bitmap;

/**
 * Writes a taken photo to its final file; runs off the UI thread.
 */
public interface PhotoSaver {

    /** Writes the photo and returns the file's absolute path, or null when it failed. */
    String save(Bitmap bitmap, ImageOrientation info, byte[] jpeg);
}
