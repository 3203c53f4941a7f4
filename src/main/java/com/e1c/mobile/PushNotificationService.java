package com.e1c.mobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.e1c.mobile.videocalls.VoIPService;

/**
 * Receives push messages for the platform.
 */
public final class PushNotificationService {

    /** A no-op probe that fails with UnsatisfiedLinkError when the native library is not loaded. */
    public static native void NativeFake();

    /** Handles push data carried by the intent that started the app: a call push starts the call. */
    public static void handleIntent(Intent intent) {
        if (intent != null && App.sActivity != null
            && VoIPService.PUSH_INCOMING_CALL_TYPE.equals(intent.getStringExtra(VoIPService.CALL_TYPE_EXTRA)))
            handleCallPush(App.sActivity, intent.getExtras());
    }

    /** A call push arrives here: data holds callId, infobaseId and userName. */
    public static void handleCallPush(Context context, Bundle data) {
        Intent i = new Intent(context, VoIPService.class);
        i.putExtra(VoIPService.CALL_TYPE_EXTRA, VoIPService.PUSH_INCOMING_CALL_TYPE);
        i.putExtra(VoIPService.CALL_ID_EXTRA, data.getString(VoIPService.CALL_ID_EXTRA, ""));
        i.putExtra(VoIPService.IB_ID_EXTRA, data.getString(VoIPService.IB_ID_EXTRA, ""));
        i.putExtra(VoIPService.USERNAME_EXTRA, data.getString(VoIPService.USERNAME_EXTRA, ""));
        context.startService(i);
    }
}
