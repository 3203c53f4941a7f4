/*
 * Forwards each primary clip change from ClipboardManager to native code through
 * Clipboard.NativeOnClipboardChange.
 */
package com.e1c.mobile;

import android.content.ClipboardManager;

public final class ClipboardListener implements ClipboardManager.OnPrimaryClipChangedListener {

    public ClipboardListener() {}

    @Override
    public final void onPrimaryClipChanged() {

        Clipboard.NativeOnClipboardChange();
    }
}
