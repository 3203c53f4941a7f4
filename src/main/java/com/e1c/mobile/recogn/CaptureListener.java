package com.e1c.mobile.recogn;

/**
 * Receives the gallery's selection changes; CaptureGalleryAdapter.setSelectedIndex hands them to
 * the owning activity.
 */
public class CaptureListener {
    public final Object owner;

    public CaptureListener(Object owner) {
        this.owner = owner;
    }
}
