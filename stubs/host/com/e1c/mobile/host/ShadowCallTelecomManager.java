package com.e1c.mobile.host;

import android.telecom.Connection;
import android.telecom.PhoneAccount;
import android.telecom.TelecomManager;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

/**
 * Stand-in for Android's Telecom: Robolectric's TelecomManager with every placed and reported
 * call let through to the app's ConnectionService, and, as the system does, the incoming UI of
 * a self-managed incoming connection shown through onShowIncomingCallUi.
 */
@Implements(TelecomManager.class)
public class ShadowCallTelecomManager extends ShadowTelecomManager {

    public ShadowCallTelecomManager() {
        setCallRequestMode(CallRequestMode.ALLOW_ALL);
    }

    @Override
    public Connection allowIncomingCall(IncomingCallRecord call) {
        Connection c = super.allowIncomingCall(call);
        PhoneAccount account = getPhoneAccount(call.phoneAccount);
        if (c != null && c.getState() != Connection.STATE_DISCONNECTED && account != null
            && account.hasCapabilities(PhoneAccount.CAPABILITY_SELF_MANAGED))
            c.onShowIncomingCallUi();
        return c;
    }
}
