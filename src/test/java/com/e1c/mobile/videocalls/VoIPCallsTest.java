/*
 * Drives the VoIP call code through whole calls under Robolectric: outgoing, incoming, declined,
 * pushed through an ECS server, busy, waiting for a Bluetooth permission, ended for each reason,
 * and recreating notification channels. Robolectric only records service starts, so after each
 * step CallHost.settle runs the main looper, creates or reuses the VoIPService for each started
 * intent, and destroys it once it stops itself. The tests then check the Connection's state and
 * disconnect cause, the posted notifications and channels, and the strings the code adds to
 * Platform.calls. setUp clears the shared static state first, so no test sees a call, activity or
 * recorded platform call left by another.
 */
package com.e1c.mobile.videocalls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothHeadset;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.telecom.Connection;
import android.telecom.DisconnectCause;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.e1c.mobile.App;
import com.e1c.mobile.EcsServerInfo;
import com.e1c.mobile.PushNotificationService;
import com.e1c.mobile.host.CallHost;
import com.e1c.mobile.host.EcsServer;
import com.e1c.mobile.host.Platform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class VoIPCallsTest {

    /**
     * The Robolectric application, fetched again in each setUp; its shadow grants and denies
     * permissions and records receivers and started activities.
     */
    private Application app;
    /**
     * The application's NotificationManager; its shadow lists posted notifications and looks them
     * up by id.
     */
    private NotificationManager nm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        nm = app.getSystemService(NotificationManager.class);
        // With these granted, the call code takes its permission-granted paths; the Bluetooth test
        // denies BLUETOOTH_CONNECT itself to reach the request dialog.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        // Clearing App.sActivity and Platform.calls keeps an earlier test's activity and recorded
        // platform calls out of this test's checks.
        App.sActivity = null;
        Platform.calls.clear();
        // install destroys a VoIPService controller left running, resets the unbind count and
        // makes a new VoIPOngoingService reachable by bind.
        CallHost.install();
    }

    /**
     * Missed-call notifications are told apart from the others only by their channel id; the tests
     * count missed calls as the size of this list.
     */
    private List<Notification> missed() {
        List<Notification> list = new ArrayList<>();
        for (Notification n : shadowOf(nm).getAllNotifications())
            if ("1c_missed_call_channel".equals(n.getChannelId()))
                list.add(n);
        return list;
    }

    /**
     * The running call service's Connection; tests call it only while a VoIPService exists, since
     * a null shared instance makes this throw NullPointerException.
     */
    private Connection connection() {
        return VoIPService.getSharedInstance().getConnection();
    }

    /** The full-screen screen of the ringing call, started as the system starts it. */
    private Activity incomingScreen() throws Exception {
        // The ringing call is posted under notification id 0x7000_0003, and its full-screen
        // intent's saved Intent is replayed to build the incoming-call activity.
        Notification n = shadowOf(nm).getNotification(0x7000_0003);
        Intent i = shadowOf(n.fullScreenIntent).getSavedIntent();
        return Robolectric.buildActivity(VoIPIncomingCallActivity.class, i).setup().get();
    }

    /** The screen's caller name (0), Answer (1) and Decline (2). */
    private static View view(Activity a, int index) {
        // Takes the first child of the content frame as the screen's root layout, then the child
        // at index; this depends on the layout order given above.
        ViewGroup content = a.findViewById(android.R.id.content);
        return ((ViewGroup) content.getChildAt(0)).getChildAt(index);
    }

    /**
     * Polls up to 250 times, 20 ms apart (about 5 s), settling CallHost each round so work from
     * other threads that reaches the main looper or starts services is run, then asserts the
     * condition so a timeout fails the test.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            CallHost.settle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void outgoingCallIsPlacedConnectedMutedAndEnded() {
        App activity = Robolectric.buildActivity(App.class).setup().get();
        VoIPService.startOutgoingCall(activity, "out1", "Bob");
        // settle delivers the service start that startOutgoingCall asked for and runs what the
        // service posts.
        CallHost.settle();

        assertTrue(Platform.calls.contains("VideoCalls.onOutgoingCallPlaced(out1)"));
        Connection c = connection();
        // The connection stays initializing until reportCallConnected moves it to active.
        assertEquals(Connection.STATE_INITIALIZING, c.getState());
        VoIPService.getSharedInstance().reportCallConnected("out1");
        assertEquals(Connection.STATE_ACTIVE, c.getState());

        VoIPService.getSharedInstance().setAudioState(true);
        assertTrue(app.getSystemService(android.media.AudioManager.class).isMicrophoneMute());

        // Ending with reason "End" gives DisconnectCause.LOCAL, reports onCallFinished, lets the
        // service stop and be destroyed, and posts no missed-call notification.
        VoIPService.endCall("out1", "End");
        CallHost.settle();
        assertEquals(DisconnectCause.LOCAL, c.getDisconnectCause().getCode());
        assertTrue(Platform.calls.contains("VideoCalls.onCallFinished(out1)"));
        assertNull(VoIPService.getSharedInstance());
        assertTrue(missed().isEmpty());
    }

    @Test
    public void incomingCallRingsAndAnswerOpensTheApp() throws Exception {
        VoIPService.reportNewIncomingCall(app, "in1", "Alice");
        CallHost.settle();
        assertEquals(Connection.STATE_RINGING, connection().getState());
        NotificationChannel channel = nm.getNotificationChannel("1c_inc_call_channel");
        // The incoming-call channel is created with no sound and no vibration.
        assertNull(channel.getSound());
        assertFalse(channel.shouldVibrate());
        Activity screen = incomingScreen();
        assertEquals("Alice", ((TextView) view(screen, 0)).getText().toString());

        // Answer starts an activity rather than acting directly; building App from that intent
        // lets the app handle the answer, which reports onCallAnswered and opens the infobase.
        view(screen, 1).performClick();
        Intent answer = shadowOf(screen).getNextStartedActivity();
        Robolectric.buildActivity(App.class, answer).setup();
        CallHost.settle();

        assertTrue(Platform.calls.contains("VideoCalls.onCallAnswered(in1)"));
        assertTrue(Platform.calls.contains("VideoCalls.openInfobase()"));
        assertTrue(screen.isFinishing());
        // After answering, the state reads INCOMING_ANSWER_PRESSED and the ongoing-call
        // notification 0x7000_0002 is posted.
        assertEquals(VideoCallEvent.INCOMING_ANSWER_PRESSED, VideoCalls.getCallState("in1"));
        assertNotNull(shadowOf(nm).getNotification(0x7000_0002));

        VoIPService.endCall("in1", "End");
        CallHost.settle();
        // An empty string means no state is kept for the id once the call has ended.
        assertEquals("", VideoCalls.getCallState("in1"));
    }

    @Test
    public void declineRejectsTheCall() throws Exception {
        VoIPService.reportNewIncomingCall(app, "in2", "Alice");
        CallHost.settle();
        Connection c = connection();
        Activity screen = incomingScreen();

        // Decline is the third child; it rejects the call, stops the service and finishes the
        // screen.
        view(screen, 2).performClick();
        CallHost.settle();

        assertEquals(DisconnectCause.REJECTED, c.getDisconnectCause().getCode());
        assertTrue(Platform.calls.contains("VideoCalls.onCallFinished(in2)"));
        assertTrue(screen.isFinishing());
        assertNull(VoIPService.getSharedInstance());
    }

    /**
     * Builds the data a call push carries (call id, infobase id, user name "Carol"), hands it to
     * handleCallPush and settles.
     */
    private void push(String callId, String infobaseId) {
        Bundle data = new Bundle();
        data.putString(VoIPService.CALL_ID_EXTRA, callId);
        data.putString(VoIPService.IB_ID_EXTRA, infobaseId);
        data.putString(VoIPService.USERNAME_EXTRA, "Carol");
        PushNotificationService.handleCallPush(app, data);
        CallHost.settle();
    }

    /** Whether the service has heard the server announce the call. */
    private static boolean announced(String callId) {
        // Scans the "1C" log tag for the exact message the service writes when the server
        // announces an active invitation.
        return ShadowLog.getLogsForTag("1C").stream()
            .anyMatch(l -> l.msg.equals("VoIPService.handleInvitationActive: " + callId));
    }

    @Test
    public void pushedCallRingsThroughTheServerAndDeclineRejectsTheInvitation() throws Exception {
        EcsServer server = EcsServer.open();
        try {
            // Maps infobase ib1 to the ECS id "ecs1" and this server's URL under the
            // "<infobase>.id" and "<infobase>.url" keys; ib2 gets no entry.
            app.getSharedPreferences(EcsServerInfo.PREFERENCES, 0).edit()
                .putString("ib1.id", "ecs1").putString("ib1.url", server.url()).commit();
            // The server is told of invitation inv1 for call p1 before the push arrives.
            server.invite("p1", "inv1");
            push("p1", "ib1");
            await(() -> VoIPService.getSharedInstance() != null && VideoCallEvent.INCOMING_REPORTED.equals(VideoCalls.getCallState("p1")));
            assertEquals(Connection.STATE_RINGING, connection().getState());
            // The server announces another call while p1 rings: Decline still rejects p1's own invitation.
            server.invite("q1", "inv9");
            // Waiting for q1's log line makes sure its announcement was handled before Decline is
            // sent.
            await(() -> announced("q1"));

            // Decline is sent as the broadcast that createActionIntent builds for eDeclineCall.
            app.sendBroadcast(VoIPService.getSharedInstance().createActionIntent(CallActionType.eDeclineCall));
            // rejected holds the invitation ids the server received rejections for; only p1's inv1
            // may be among them.
            await(() -> server.rejected.contains("inv1"));
            assertFalse(server.rejected.contains("inv9"));
            assertTrue(Platform.calls.contains("VideoCalls.onCallFinished(p1)"));
            assertNull(VoIPService.getSharedInstance());
        } finally {
            // Stopping in finally frees the server even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void pushedCallEndedUnansweredOrUnknownIsMissed() throws Exception {
        EcsServer server = EcsServer.open();
        try {
            app.getSharedPreferences(EcsServerInfo.PREFERENCES, 0).edit()
                .putString("ib1.id", "ecs1").putString("ib1.url", server.url()).commit();
            server.invite("p2", "inv2");
            push("p2", "ib1");
            await(() -> VoIPService.getSharedInstance() != null && VoIPService.getSharedInstance().getConnection().getState() == Connection.STATE_RINGING);
            Connection c = connection();
            // Ending p2 as "Unanswered" gives DisconnectCause.BUSY and the first missed-call
            // notification.
            server.end("p2", "Unanswered");
            await(() -> VoIPService.getSharedInstance() == null);
            assertEquals(DisconnectCause.BUSY, c.getDisconnectCause().getCode());
            assertEquals(1, missed().size());

            // The server never announces p3: after 4 s it is missed.
            push("p3", "ib1");
            // idleFor moves the main looper's clock forward 4 s, running the delayed missed-call
            // check without waiting in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
            CallHost.settle();
            assertNull(VoIPService.getSharedInstance());
            assertEquals(2, missed().size());

            // No server is kept for ib2: missed as well.
            push("p4", "ib2");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
            CallHost.settle();
            // Missed notifications accumulate across the steps: p2, p3 and now p4 make 3, and p4
            // is still reported finished without any server.
            assertEquals(3, missed().size());
            assertTrue(Platform.calls.contains("VideoCalls.onCallFinished(p4)"));

            // The server announces only another call, q5: p5 is missed after 4 s as well.
            server.invite("q5", "inv5");
            push("p5", "ib1");
            // Waiting for q5's announcement before moving the clock shows that an announcement for
            // another call does not stop p5's timeout.
            await(() -> announced("q5"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
            CallHost.settle();
            assertNull(VoIPService.getSharedInstance());
            assertEquals(4, missed().size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void secondCallWhileBusyIsMissed() {
        App activity = Robolectric.buildActivity(App.class).setup().get();
        VoIPService.startOutgoingCall(activity, "out2", "Bob");
        CallHost.settle();
        VoIPService.reportNewIncomingCall(app, "in3", "Dave");
        CallHost.settle();

        // The second incoming call does not ring: it is posted as missed, with the caller name as
        // text, on a channel that has a sound.
        assertEquals(1, missed().size());
        assertEquals("Dave", missed().get(0).extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(nm.getNotificationChannel("1c_missed_call_channel").getSound());
        // The service's end-call intent still names out2, so the busy call did not replace the
        // active one.
        assertEquals("out2", VoIPService.getSharedInstance().createActionIntent(CallActionType.eEndCall)
            .getStringExtra(VoIPService.CALL_ID_EXTRA));
        // Ending out2 leaves no running call for the next test.
        VoIPService.endCall("out2", "End");
        CallHost.settle();
    }

    @Test
    public void rtcStreamAsksForBluetoothOffTheUiThreadThenShowsTheOngoingCall() throws Exception {
        // With BLUETOOTH_CONNECT denied, onRtcStreamCreated asks for it through a dialog.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        App activity = Robolectric.buildActivity(App.class).setup().get();
        VoIPService.startOutgoingCall(activity, "bt1", "Bob");
        CallHost.settle();

        // The stream callback runs on its own thread and blocks there: after the dialog's positive
        // button it is still alive, waiting for the permission result.
        Thread stream = new Thread(VoIPService.getSharedInstance()::onRtcStreamCreated);
        stream.start();
        await(() -> ShadowAlertDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CallHost.settle();
        assertTrue(stream.isAlive());
        // The permission is granted before the result is delivered, so a check made after the
        // result sees it granted.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Passing the last request's code and a granted result to onRequestPermissionsResult
        // releases the waiting thread; join waits at most 5 s.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            new int[] {PackageManager.PERMISSION_GRANTED});
        stream.join(5000);
        CallHost.settle();

        assertFalse(stream.isAlive());
        boolean following = false;
        // Some registered receiver must filter BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED once
        // the permission is granted.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
            following |= w.getIntentFilter().hasAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        assertTrue(following);
        // The ongoing-call notification 0x7000_0002 is posted after the stream starts and removed
        // when the call ends.
        assertNotNull(shadowOf(nm).getNotification(0x7000_0002));
        VoIPService.endCall("bt1", "End");
        CallHost.settle();
        assertNull(shadowOf(nm).getNotification(0x7000_0002));
    }

    @Test
    public void pushWithTheAppRunningOpensTheInfobaseAndItsReportRings() {
        Robolectric.buildActivity(App.class).setup();
        assertEquals("", VideoCalls.getCallState("a1"));
        push("a1", "ib9");
        // With an App activity running, the push records INCOMING_ANDROID_PUSH and asks the
        // platform to open infobase ib9; no server is kept for ib9.
        assertEquals(VideoCallEvent.INCOMING_ANDROID_PUSH, VideoCalls.getCallState("a1"));
        assertTrue(Platform.calls.contains("VideoCalls.openInfobase(ib9)"));

        // The app's own report of the same call moves the state to INCOMING_REPORTED and rings the
        // connection.
        VoIPService.reportNewIncomingCall(app, "a1", "Carol");
        CallHost.settle();
        assertEquals(VideoCallEvent.INCOMING_REPORTED, VideoCalls.getCallState("a1"));
        assertEquals(Connection.STATE_RINGING, connection().getState());
        VoIPService.endCall("a1", "End");
        CallHost.settle();
        assertEquals("", VideoCalls.getCallState("a1"));
    }

    @Test
    public void endReasonsGiveTheirDisconnectCauseAndMissedCall() {
        // The three arrays are parallel: reason i expects cause i, and missedSoFar[i] is the
        // running count of missed notifications after it; e.g. "Unanswered" gives BUSY and 1,
        // "AnsweredElsewhere" gives ANSWERED_ELSEWHERE and leaves the count at 2, "Failed" gives
        // ERROR and 4.
        String[] reasons = {"End", "Unanswered", "RemoteEnded", "AnsweredElsewhere", "DeclinedElsewhere", "Failed"};
        int[] causes = {DisconnectCause.LOCAL, DisconnectCause.BUSY, DisconnectCause.REMOTE,
            DisconnectCause.ANSWERED_ELSEWHERE, DisconnectCause.CALL_PULLED, DisconnectCause.ERROR};
        int[] missedSoFar = {0, 1, 2, 2, 3, 4};
        for (int i = 0; i < reasons.length; i++) {
            // A second apart, as calls come: the missed-call id is drawn from the clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            VoIPService.reportNewIncomingCall(app, "r" + i, "Eve");
            CallHost.settle();
            Connection c = connection();
            VoIPService.endCall("r" + i, reasons[i]);
            CallHost.settle();
            // The reason is the assertion message, so a failure names the reason it came from.
            assertEquals(reasons[i], causes[i], c.getDisconnectCause().getCode());
            assertEquals(reasons[i], missedSoFar[i], missed().size());
            assertTrue(Platform.calls.contains("VideoCalls.onCallFinished(r" + i + ")"));
        }
    }

    @Test
    public void channelsAreRecreatedOnlyWhenImportanceOrSoundDiffer() {
        // A recreated channel takes the spec's name (the system keeps a deleted channel's other settings).
        nm.createNotificationChannel(new NotificationChannel("1c_inc_call_channel", "old",
            NotificationManager.IMPORTANCE_HIGH));
        nm.createNotificationChannel(new NotificationChannel("1c_missed_call_channel", "old",
            NotificationManager.IMPORTANCE_LOW));
        NotificationChannel ongoing = new NotificationChannel("1c_call_channel", "old",
            NotificationManager.IMPORTANCE_DEFAULT);
        ongoing.setSound(null, null);
        nm.createNotificationChannel(ongoing);

        Robolectric.buildActivity(App.class).setup();
        // Ringing, updating the caller info and ending as Unanswered runs the code that sets up
        // each of the three channels.
        VoIPService.reportNewIncomingCall(app, "ch1", "Eve");
        CallHost.settle();
        VoIPService.getSharedInstance().updateCallerInfo("ch1", "Eve");
        VoIPService.endCall("ch1", "Unanswered");
        CallHost.settle();

        // Incoming and missed differ from the code's channels in importance or sound and are
        // recreated under its names; the ongoing one matches and keeps "old".
        assertEquals("Incoming calls", nm.getNotificationChannel("1c_inc_call_channel").getName().toString());
        assertEquals("Missed calls", nm.getNotificationChannel("1c_missed_call_channel").getName().toString());
        assertEquals("old", nm.getNotificationChannel("1c_call_channel").getName().toString());
    }
}
