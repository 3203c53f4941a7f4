package com.e1c.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the barcode screen's reads (com.zxing.scanner.BARCODE_RECEIVED) and hands their text
 * to the platform.
 */
public class BarcodeReceiver extends BroadcastReceiver {

    public static native void NativeOnBarcodeReceived(String text);

    @Override
    public void onReceive(Context context, Intent intent) {
        NativeOnBarcodeReceived(intent.getStringExtra("BARCODE_RECEIVED"));
    }
}
