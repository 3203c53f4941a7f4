package com.e1c.mobile.host;

import com.e1c.mobile.Utils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native platform core: Utils' natives. NativeLoadString turns an IDS_ key into
 * readable text (IDS_ALLOW gives "Allow").
 */
@Implements(Utils.class)
public class ShadowUtils {

    @Implementation
    protected static String NativeLoadString(String id) {
        String words = id.replaceFirst("^IDS_", "").replace('_', ' ').toLowerCase();
        String text = words.isEmpty() ? words : Character.toUpperCase(words.charAt(0)) + words.substring(1);
        Platform.call("Utils.NativeLoadString", id);
        return text;
    }
}
