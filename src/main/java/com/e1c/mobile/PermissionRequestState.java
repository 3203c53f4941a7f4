package com.e1c.mobile;

/**
 * A permission request's wait: the asking thread sets pending and blocks in await until the
 * answer's onResult.
 */
public final class PermissionRequestState implements ResultCallback {

    public boolean pending;

    public synchronized void await() {
        while (pending) {
            try {
                wait();
            } catch (InterruptedException ignored) {}
        }
    }

    @Override
    public synchronized void onResult() {
        pending = false;
        notifyAll();
    }
}
