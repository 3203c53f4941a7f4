/*
 * Robolectric tests of App's jobs. Each test builds a fresh App activity and clears the recorded
 * Platform calls. It then drives App's static entry points or window callbacks and checks the
 * native calls recorded in Platform.calls, the shadow activity's started intents and permission
 * requests, and App's static fields. Work posted to the main looper is flushed with idle() before
 * asserting. The permission tests share states and answers through a BooleanConsumer, which, as
 * the assertions expect, stores the permission result in states[0] and counts each answer in
 * answers[0].
 */
package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.compat.CallAudioCompat;

import com.e1c.mobile.host.Platform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    /**
     * This is the single permission that every permission test asks for.
     */
    static final String[] BT = {"android.permission.BLUETOOTH_CONNECT"};

    App app;
    /**
     * The value starts true so the deny test can see it become false; the allow tests set it to
     * false first so that a grant turning it true is visible.
     */
    final boolean[] states = {true};
    final int[] answers = {0};

    @Before
    public void start() {
        app = Robolectric.buildActivity(App.class).setup().get();
        Platform.calls.clear();
    }

    /**
     * Each action is followed by idle() so that anything App posts to the main looper has run
     * before the test checks.
     */
    private void act(int action) {
        App.performAction(action);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bluetoothActionAsksToEnableAndItsResultReachesThePlatform() {
        // The test expects action 3 to start the Bluetooth enable request. Returning RESULT_OK
        // (-1) to it must reach the platform as request code 2000 with result -1 and no data.
        act(3);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("android.bluetooth.adapter.action.REQUEST_ENABLE", started.getAction());
        shadowOf(app).receiveResult(started, Activity.RESULT_OK, null);
        assertTrue(Platform.calls.contains("App.NativeOnActivityResult(2000, -1, null)"));
    }

    @Test
    public void launchOfAMissingActivityIsACancel() {
        // With checkActivities on, starting an intent that no activity resolves fails. App must
        // record that, keep no intent to start, and report RESULT_CANCELED (0) under the caller's
        // code 7.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        App.startIntentForResult(new Intent("com.e1c.mobile.MISSING"), 7);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(App.activityNotFound);
        assertEquals(null, App.intentToStart);
        assertTrue(Platform.calls.contains("App.NativeOnActivityResult(7, 0, null)"));
    }

    @Test
    public void terminateAndProcessEvents() {
        // Action 1 is expected to record one process-events call. Action 0 then makes the
        // terminate and library-unload calls in that order, drops the UI executor, empties the
        // graphics instances and finishes the activity.
        act(1);
        GraphicsImpl.instances.add("graphics");
        act(0);
        assertEquals(Arrays.asList("UIThread.NativeProcessEvents()", "App.NativeAppTerm()", "App.NativeUnLoadLibs()"),
                     Platform.calls);
        assertEquals(null, UIThread.executor);
        assertTrue(GraphicsImpl.instances.isEmpty());
        assertTrue(app.isFinishing());
    }

    private boolean ask() {
        // This returns the immediate answer: false while a dialog or system request is pending,
        // and true only when the permission is already granted.
        boolean done = App.requestPermissionsIfNeeded(0, BT, "Bluetooth?", 12360, false,
                                                      new BooleanConsumer(states, () -> answers[0]++));
        shadowOf(Looper.getMainLooper()).idle();
        return done;
    }

    private void press(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void denyAnswersFalseAtOnce() {
        assertFalse(ask());
        // Deny answers through the consumer right away, with false, and the system is never asked.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(states[0]);
        assertEquals(1, answers[0]);
        assertEquals(null, shadowOf(app).getLastRequestedPermission());
    }

    @Test
    public void allowAsksTheSystemAndItsGrantAnswersTrue() {
        states[0] = false;
        assertFalse(ask());
        // Allow only forwards the request to the system under code 12360; the consumer stays
        // silent until the system's result arrives.
        press(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(app).getLastRequestedPermission();
        assertEquals(12360, request.requestCode);
        assertEquals(0, answers[0]);
        app.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                                       new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(states[0]);
        assertEquals(1, answers[0]);
        // The record is gone: a repeated result answers nobody.
        app.onRequestPermissionsResult(12360, BT, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(1, answers[0]);
    }

    @Test
    public void informOnlyDialogGoesStraightToTheSystem() {
        states[0] = false;
        // With the inform-only flag set, the dialog has no visible negative button, so the only
        // way on is to the system request under the caller's code 5.
        assertFalse(App.requestPermissionsIfNeeded(0, BT, "Bluetooth", 5, true,
                                                   new BooleanConsumer(states, () -> answers[0]++)));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(5, shadowOf(app).getLastRequestedPermission().requestCode);
        app.onRequestPermissionsResult(5, BT, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(states[0]);
    }

    @Test
    public void grantedPermissionNeedsNoDialog() {
        // An already granted permission answers true directly, shows no dialog and never calls the
        // consumer.
        shadowOf(app.getApplication()).grantPermissions(BT);
        assertTrue(ask());
        assertEquals(null, ShadowAlertDialog.getLatestDialog());
        assertEquals(0, answers[0]);
    }

    @Test
    public void compatRegistersReceiversOnApp() {
        final int[] received = {0};
        // A receiver registered through CallAudioCompat must get a broadcast aimed at the app's
        // own package.
        CallAudioCompat.registerLocalReceiver(app, new LocalReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0]++;
            }
        }, new IntentFilter("com.e1c.mobile.CALL"));
        app.sendBroadcast(new Intent("com.e1c.mobile.CALL").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received[0]);
    }

    @Test
    public void clipboardChangeReachesThePlatform() {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Setting a primary clip must be enough for App to notify the platform.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "copied"));
        assertTrue(Platform.called("Clipboard.NativeOnClipboardChange"));
    }

    @Test
    public void endedActionModeIsClearedAndSystemUiRestored() {
        final boolean[] destroyed = {false};
        View decor = app.getWindow().getDecorView();
        // Low-profile mode is set before the action mode starts and cleared while it runs.
        // Finishing the mode must restore it and clear App.actionMode.
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        ActionMode mode = app.startActionMode(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode m, Menu menu) { return true; }
            public boolean onPrepareActionMode(ActionMode m, Menu menu) { return false; }
            public boolean onActionItemClicked(ActionMode m, MenuItem item) { return false; }
            public void onDestroyActionMode(ActionMode m) { destroyed[0] = true; }
        });
        assertNotNull(mode);
        assertEquals(mode, app.actionMode);
        decor.setSystemUiVisibility(0);
        mode.finish();
        assertTrue(destroyed[0]);
        assertEquals(null, app.actionMode);
        assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, decor.getSystemUiVisibility());
    }

    @Test
    public void touchOutsideTheRegionGoesToApp() {
        final int[] touches = {0};
        View content = app.findViewById(android.R.id.content);
        // The content listener counts every touch and always returns true.
        content.setOnTouchListener((v, e) -> ++touches[0] > 0);
        int[] at = new int[2];
        content.getLocationInWindow(at);
        // The pass-through region is the square from (0,0) to (10,10) of the overlay. A touch at
        // (5,5) is kept by the overlay: onTouch returns false and content sees nothing. A touch 50
        // px inside the content's window position is handed on: onTouch returns true and content
        // counts 1.
        TouchPassthroughListener listener = new TouchPassthroughListener(new Region(0, 0, 10, 10));
        View overlay = new View(app);
        MotionEvent inside = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0);
        assertFalse(listener.onTouch(overlay, inside));
        assertEquals(0, touches[0]);
        MotionEvent outside = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, at[0] + 50, at[1] + 50, 0);
        assertTrue(listener.onTouch(overlay, outside));
        assertEquals(1, touches[0]);
    }

    @Test
    public void safeAreaTakesTheLargerOfInsetAndCutoutAndKeepsOnlyAChange() {
        // Each side takes the larger of the bar inset and the cutout safe inset. Left is max(0,
        // 80) = 80, top is max(24, 10) = 24, right is 0 and bottom is max(48, 0) = 48.
        WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
            .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 24, 0, 48))
            .setDisplayCutout(new DisplayCutoutCompat(new Rect(80, 10, 0, 0), null))
            .build();
        ViewCompat.dispatchApplyWindowInsets(app.findViewById(android.R.id.content), insets);
        SafeAreaInsets area = App.safeAreaInsets;
        assertEquals(Arrays.asList(80, 24, 0, 48, 0), Arrays.asList(area.left, area.top, area.right, area.bottom,
                                                                  area.displayCutout));
        assertTrue(area.width > 0 && area.height > 0);
        // Sending the same insets again must leave the same SafeAreaInsets object in place, since
        // only a change replaces it.
        ViewCompat.dispatchApplyWindowInsets(app.findViewById(android.R.id.content), insets);
        assertTrue(area == App.safeAreaInsets);
    }
}
