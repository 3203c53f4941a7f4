package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;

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

    static final String[] BT = {"android.permission.BLUETOOTH_CONNECT"};

    App app;
    final boolean[] states = {true};
    final int[] answers = {0};

    @Before
    public void start() {
        app = Robolectric.buildActivity(App.class).setup().get();
        Platform.calls.clear();
    }

    private void act(int action) {
        App.performAction(action);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bluetoothActionAsksToEnableAndItsResultReachesThePlatform() {
        act(3);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("android.bluetooth.adapter.action.REQUEST_ENABLE", started.getAction());
        shadowOf(app).receiveResult(started, Activity.RESULT_OK, null);
        assertTrue(Platform.calls.contains("App.NativeOnActivityResult(2000, -1, null)"));
    }

    @Test
    public void launchOfAMissingActivityIsACancel() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        App.startIntentForResult(new Intent("com.e1c.mobile.MISSING"), 7);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(App.activityNotFound);
        assertEquals(null, App.intentToStart);
        assertTrue(Platform.calls.contains("App.NativeOnActivityResult(7, 0, null)"));
    }

    @Test
    public void terminateAndProcessEvents() {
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
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(states[0]);
        assertEquals(1, answers[0]);
        assertEquals(null, shadowOf(app).getLastRequestedPermission());
    }

    @Test
    public void allowAsksTheSystemAndItsGrantAnswersTrue() {
        states[0] = false;
        assertFalse(ask());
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
    public void grantedPermissionNeedsNoDialog() {
        shadowOf(app.getApplication()).grantPermissions(BT);
        assertTrue(ask());
        assertEquals(null, ShadowAlertDialog.getLatestDialog());
        assertEquals(0, answers[0]);
    }

    @Test
    public void compatRegistersReceiversOnApp() {
        final int[] received = {0};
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
}
