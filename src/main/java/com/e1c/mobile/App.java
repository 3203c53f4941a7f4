package com.e1c.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.e1c.mobile.videocalls.VoIPService;

/**
 * The main activity: starts the native platform and hosts its views.
 */
public class App extends Activity {

    /** The running main activity; null while no App instance exists. */
    public static App sActivity;

    public static native void NativeAppInit(Object param);

    public static native void NativeAppTerm();

    public static native void NativeUnLoadLibs();

    /** Acts on the intent that started or re-entered the app: a call's answer goes to the call. */
    public static void handleStartIntent(Intent intent) {
        if (intent == null || !"1C.ECS.ANSWER_CALL".equals(intent.getAction()))
            return;
        new Handler(Looper.getMainLooper()).post(() -> {
            VoIPService s = VoIPService.getSharedInstance();
            if (s != null)
                s.processAnswerIntent(intent);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sActivity = this;

        // The lock is held before the thread starts, so InitTask's single notify cannot be lost.
        final Object lock = new Object();
        synchronized (lock) {
            new Thread(new InitTask(this, lock), "InitTask").start();
            try {
                lock.wait();
            } catch (InterruptedException ignored) {}
        }

        setContentView(new FrameLayout(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sActivity == this)
            sActivity = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleStartIntent(intent);
    }
}
