package com.e1c.mobile;

/**
 * Kind 0: the ECS server did not announce the pushed call in time (or its socket failed), so the
 * call fails. It is reported as sent: ending the call as "Failed" already leaves the missed-call
 * notification.
 */
public final class ConnectTimeoutTask implements Runnable {

    private final int kind;
    private final EcsClient client;

    public ConnectTimeoutTask(int kind, EcsClient client) {
        this.kind = kind;
        this.client = client;
    }

    @Override
    public void run() {
        if (client.stopped)
            return;
        client.stopped = true;
        client.service.handleEcsVoIPConnectionFailed(true);
    }
}
