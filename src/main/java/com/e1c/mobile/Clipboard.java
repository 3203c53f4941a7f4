package com.e1c.mobile;

/**
 * The platform's clipboard; ClipboardListener tells it when the clip changed.
 */
public final class Clipboard {

    public static native void NativeOnClipboardChange();
}
