/*
 * Answers Telecom's requests for incoming and outgoing connections with the Connection held by the
 * running VoIPService, and reports failed creation back to that service through failConnection().
 * Both create callbacks share connection(), so they behave the same.
 */
package com.e1c.mobile.videocalls;

import android.telecom.Connection;
import android.telecom.ConnectionRequest;
import android.telecom.ConnectionService;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccountHandle;

/**
 * Telecom's entry for the app's self-managed calls: hands out the current call's connection.
 */
public class VoIPConnectionService extends ConnectionService {

    private static Connection connection() {
        VoIPService s = VoIPService.getSharedInstance();
        // With no running VoIPService there is no call to attach, so Telecom gets a connection
        // that has already failed with cause ERROR.
        if (s == null)
            return Connection.createFailedConnection(new DisconnectCause(DisconnectCause.ERROR));
        return s.getConnection();
    }

    @Override
    public Connection onCreateOutgoingConnection(PhoneAccountHandle account, ConnectionRequest request) {
        return connection();
    }

    @Override
    public Connection onCreateIncomingConnection(PhoneAccountHandle account, ConnectionRequest request) {
        return connection();
    }

    @Override
    public void onCreateOutgoingConnectionFailed(PhoneAccountHandle account, ConnectionRequest request) {
        // When the service is already gone, a failure has nobody to report to and is dropped.
        VoIPService s = VoIPService.getSharedInstance();
        if (s != null)
            s.failConnection();
    }

    @Override
    public void onCreateIncomingConnectionFailed(PhoneAccountHandle account, ConnectionRequest request) {
        VoIPService s = VoIPService.getSharedInstance();
        if (s != null)
            s.failConnection();
    }
}
