package com.e1c.mobile.host;

import com.e1c.mobile.Clipboard;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native platform core: the clipboard-change signal.
 */
@Implements(Clipboard.class)
public class ShadowClipboard {

    @Implementation
    protected static void NativeOnClipboardChange() {
        Platform.call("Clipboard.NativeOnClipboardChange");
    }
}
