/*
 * Startup runnable that creates the shared UI executor if absent and initializes the native app.
 * It then handles the push and start intents from the activity's intent and marks Starter
 * initialized. Next it tries two advertising modules looked up by class name. Finally it notifies
 * lock, so a waiting thread resumes only after every step has run, including failed optional ones.
 */
package com.e1c.mobile;

import android.app.Activity;

import java.util.concurrent.ScheduledThreadPoolExecutor;

public final class InitTask implements Runnable {

    public final App      app;
    public final Object   lock;

    public InitTask(App app, Object lock) {
        this.app = app;
        this.lock = lock;
    }

    @Override
    public final void run() {
        // Created with a core pool of 15 threads, and only when none exists, so a repeated run
        // reuses the existing executor.
        if (UIThread.executor == null)
            UIThread.executor = new ScheduledThreadPoolExecutor(15);

        // Reading the field makes Starter run its static initialization first
        String starterTag = Starter.tag;
        App.NativeAppInit(null);

        PushNotificationService.handleIntent(this.app.getIntent());

        App.handleStartIntent(this.app.getIntent());
        Starter.setInitialized(true);

        // Advertising modules are optional and are looked up by name
        boolean ads = false;
        try {
            final Class<?> impl = Class.forName("com.e1c.mobile.ads.google.AdvertisingManagerImpl");
            ads = (Boolean) impl.getDeclaredMethod("initialize", Activity.class).invoke(impl, App.sActivity);
        } catch (Throwable ignored) {}
        // The second module is tried only when the first is missing, throws, or its initialize
        // returns false.
        if (!ads) {
            try {
                final Class<?> impl = Class.forName("com.e1c.mobile.ads.huawei.AdvertisingManagerImpl");
                ads = (Boolean) impl.getDeclaredMethod("initialize", Activity.class).invoke(impl, App.sActivity);
            } catch (Throwable ignored) {}
        }

        synchronized (lock) {
            // notify wakes one thread waiting on lock, and it must be called while holding that
            // lock's monitor.
            lock.notify();
        }
    }
}
