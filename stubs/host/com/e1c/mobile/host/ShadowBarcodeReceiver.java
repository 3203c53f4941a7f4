package com.e1c.mobile.host;

import com.e1c.mobile.BarcodeReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;

/**
 * Stand-in for the native platform core: takes the barcode screen's reads.
 */
@Implements(BarcodeReceiver.class)
public class ShadowBarcodeReceiver extends ShadowBroadcastReceiver {

    @Implementation
    protected static void NativeOnBarcodeReceived(String text) {
        Platform.call("BarcodeReceiver.NativeOnBarcodeReceived", text);
    }
}
