package com.e1c.mobile.videocalls;

import android.content.ServiceConnection;

/**
 * The binding to VoIPOngoingService; service is non-null while it is bound.
 */
public abstract class OngoingServiceConnection implements ServiceConnection {

    public VoIPOngoingService service;
}
