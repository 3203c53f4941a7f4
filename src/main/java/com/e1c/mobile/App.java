package com.e1c.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.e1c.mobile.videocalls.VoIPService;

import java.util.HashMap;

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

    /** Permission requests waiting for the user's answer, by request code. */
    static final HashMap<Integer, DelayedValue> permissionRequests = new HashMap<>();

    /**
     * Returns true when every permission is already granted. Otherwise shows the permission dialog
     * on the UI thread and returns false; the consumer gets the answer later. With informOnly the
     * dialog only tells the message and its button goes to the system's request.
     */
    public static boolean requestPermissionsIfNeeded(long timestamp, String[] permissions, String message,
                                                     int requestCode, boolean informOnly, BooleanConsumer consumer) {
        final App app = sActivity;
        boolean granted = true;
        for (String permission : permissions)
            granted &= app != null && app.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        if (granted)
            return true;
        if (app == null) {
            // No activity to ask with: the answer is no.
            consumer.accept(Boolean.FALSE);
            return false;
        }

        final DelayedCallback pending = new DelayedCallback(requestCode, timestamp, consumer);
        synchronized (permissionRequests) {
            permissionRequests.put(requestCode, pending);
        }
        if (informOnly)
            app.runOnUiThread(() -> new AlertDialog.Builder(app)
                .setTitle(Utils.NativeLoadString("IDS_PERMISSION_TITLE2"))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new PermissionRequestClickListener(requestCode, permissions))
                .setCancelable(false)
                .show());
        else
            app.runOnUiThread(new PermissionDialogRunnable(message, permissions, requestCode, timestamp, pending, consumer));
        return false;
    }

    /** Removes and returns the pending permission request under requestCode, or null. */
    static DelayedValue takePermissionRequest(int requestCode) {
        synchronized (permissionRequests) {
            return permissionRequests.remove(requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        final DelayedValue pending = takePermissionRequest(requestCode);
        if (pending == null)
            return;
        boolean granted = grantResults.length > 0;
        for (int result : grantResults)
            granted &= result == PackageManager.PERMISSION_GRANTED;
        pending.getConsumer().accept(granted);
    }

    /** The launch AppActionTask(2) makes for the platform, and whether the last one failed. */
    public static Intent intentToStart;
    public static int intentRequestCode;
    public static boolean activityNotFound;

    /** Hands the results of the activities App starts to the platform. */
    public static ResultListener resultListener = new ResultListener();

    public static native void NativeOnActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * The platform's entry for an app action, run on the UI thread: 0 terminates, 1 processes
     * events, 2 starts intentToStart, any other value asks to enable Bluetooth.
     */
    public static void performAction(int action) {
        sActivity.runOnUiThread(new AppActionTask(action));
    }

    /** The platform's entry for an activity whose result it waits for. */
    public static void startIntentForResult(Intent intent, int requestCode) {
        intentToStart = intent;
        intentRequestCode = requestCode;
        activityNotFound = false;
        performAction(2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        resultListener.onActivityResult(requestCode, resultCode, data);
    }

    /** Tells the platform an activity's result; a launch that did not happen is a cancel. */
    public static class ResultListener {

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            NativeOnActivityResult(requestCode, resultCode, data);
        }

        /** For the pending launch while intentToStart is set, else for the Bluetooth request. */
        public void onCancelled() {
            onActivityResult(intentToStart != null ? intentRequestCode : 2000, RESULT_CANCELED, null);
        }
    }

    /** Signals the platform when the clip changes, while App is in the foreground. */
    final ClipboardListener clipboardListener = new ClipboardListener();

    /** The last safe area App's window reported; the platform reads it here. */
    public static SafeAreaInsets safeAreaInsets = new SafeAreaInsets();

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (view, insets) -> {
            final SafeAreaInsets area = new SafeAreaInsets(this, insets);
            if (!area.equals(safeAreaInsets))
                safeAreaInsets = area;
            return ViewCompat.onApplyWindowInsets(view, insets);
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).addPrimaryClipChangedListener(clipboardListener);
    }

    @Override
    protected void onStop() {
        ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(clipboardListener);
        super.onStop();
    }

    /** An action-mode callback that is also asked for the content rect of a floating mode. */
    public interface IActionModeCallback2 extends ActionMode.Callback {
        void onGetContentRect(ActionMode mode, View view, Rect rect);
    }

    /** The running action mode, cleared when it ends. */
    public ActionMode actionMode;
    /** The window's system UI flags from before the action mode started. */
    int systemUiBeforeActionMode;

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        systemUiBeforeActionMode = getWindow().getDecorView().getSystemUiVisibility();
        actionMode = super.startActionMode(new ActionModeCallbackWrapper(this, callback));
        return actionMode;
    }

    /** Puts back the system UI flags an ended action mode may have changed. */
    public void restoreSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(systemUiBeforeActionMode);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleStartIntent(intent);
    }
}
