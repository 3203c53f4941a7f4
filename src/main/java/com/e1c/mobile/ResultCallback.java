package com.e1c.mobile;

/**
 * Called once a result has been stored where the waiter reads it.
 */
public interface ResultCallback {

    void onResult();
}
