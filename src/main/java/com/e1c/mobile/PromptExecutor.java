package com.e1c.mobile;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs a biometric prompt's callbacks on the main thread.
 */
public final class PromptExecutor implements Executor {

    @Override
    public final void execute(Runnable command) {
        new Handler(Looper.getMainLooper()).post(command);
    }
}
