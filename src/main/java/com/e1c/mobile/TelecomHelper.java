/*
 * Static, stateless wrappers that the VoIP service uses for Android Telecom: permission checks,
 * phone-account handles and builders, disconnect causes, and caller details on a connection.
 */
package com.e1c.mobile;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.telecom.Connection;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

/**
 * Telecom calls for the VoIP service, as static one-line forwards.
 */
public final class TelecomHelper {

    /**
     * The private constructor stops the class from being instantiated, since every member is
     * static.
     */
    private TelecomHelper() {}

    /**
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED, so callers compare the
     * result against those constants.
     */
    public static int checkReadNumbersPermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS);
    }

    public static int checkBluetoothConnectPermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT);
    }

    // Intentionally empty.
    public static void preparePhoneAccountHandle() {}

    // Intentionally empty.
    public static void preparePhoneAccountBuilder() {}

    public static PhoneAccountHandle newPhoneAccountHandle(ComponentName service, String id) {
        return new PhoneAccountHandle(service, id);
    }

    /**
     * Returns an unbuilt builder, so the caller adds capabilities and then calls build.
     */
    public static PhoneAccount.Builder newPhoneAccountBuilder(PhoneAccountHandle handle, String label) {
        return PhoneAccount.builder(handle, label);
    }

    /**
     * setCapabilities replaces the whole capability mask, so the account is left with only the
     * self-managed flag.
     */
    public static void setSelfManagedCapability(PhoneAccount.Builder builder) {
        builder.setCapabilities(PhoneAccount.CAPABILITY_SELF_MANAGED);
    }

    /**
     * REJECTED records that the user declined the call, while newDisconnectCause passes any code
     * straight through.
     */
    public static DisconnectCause newDeclinedDisconnectCause() {
        return new DisconnectCause(DisconnectCause.REJECTED);
    }

    public static DisconnectCause newDisconnectCause(int code) {
        return new DisconnectCause(code);
    }

    /**
     * PRESENTATION_ALLOWED lets the system UI show the name.
     */
    public static void setCallerDisplayName(Connection connection, String name) {
        connection.setCallerDisplayName(name, TelecomManager.PRESENTATION_ALLOWED);
    }

    public static void setAddress(Connection connection, Uri address) {
        connection.setAddress(address, TelecomManager.PRESENTATION_ALLOWED);
    }
}
