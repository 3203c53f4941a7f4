/*
 * Static one-line wrappers around Android calls for notification channels, telecom audio routes,
 * receiver registration, content queries, job settings and vibration. Each method takes the object
 * to act on and passes along either a fixed constant or the caller's arguments. The ID constants
 * link builders to channels: setAudioChannelId matches the channel made by createAudioChannel. The
 * other IDs name channels that must be created under the same ID with createNotificationChannel
 * before notifications are posted to them.
 */
package app.compat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.telecom.CallAudioState;
import android.telecom.Connection;

import com.e1c.mobile.App;
import com.e1c.mobile.InternalReceiver;
import com.e1c.mobile.LocalReceiver;

public abstract class CallAudioCompat {

    /**
     * Notifications are matched to channels by these strings, so changing one sends builders to a
     * different channel from the one registered under the old ID.
     */
    public static final String CALL_CHANNEL_ID = "1c_call_channel";
    public static final String MISSED_CALL_CHANNEL_ID = "1c_missed_call_channel";
    public static final String AUDIO_CHANNEL_ID = "1c_mobile_audio_channel";
    public static final String INCOMING_CALL_CHANNEL_ID = "1c_inc_call_channel";
    private static final String AUDIO_CHANNEL_NAME = "Sample Audio Channel";
    /**
     * The length of the one-shot pulse built by createVibrationPattern.
     */
    private static final long VIBRATION_DURATION_MS = 400L;

    // === Notification Channels ===

    public static NotificationChannel createNotificationChannel(
            String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static void setCallChannelId(Notification.Builder builder) {
        builder.setChannelId(CALL_CHANNEL_ID);
    }

    public static void setMissedCallChannelId(Notification.Builder builder) {
        builder.setChannelId(MISSED_CALL_CHANNEL_ID);
    }

    public static void setIncomingCallChannelId(Notification.Builder builder) {
        builder.setChannelId(INCOMING_CALL_CHANNEL_ID);
    }

    public static void setAudioChannelId(Notification.Builder builder) {
        builder.setChannelId(AUDIO_CHANNEL_ID);
    }

    public static NotificationChannel createAudioChannel() {
        return new NotificationChannel(AUDIO_CHANNEL_ID, AUDIO_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
    }

    /**
     * Passes a null URI together with the attributes, which leaves the channel silent, while
     * clearChannelSound clears the attributes as well. These channel setters only matter before
     * the channel is registered with NotificationManager, because after that the system keeps the
     * user's settings.
     */
    public static void setChannelSound(NotificationChannel channel, AudioAttributes attrs) {
        channel.setSound(null, attrs);
    }

    public static void clearChannelSound(NotificationChannel channel) {
        channel.setSound(null, null);
    }

    public static void disableChannelVibration(NotificationChannel channel) {
        channel.enableVibration(false);
    }

    public static void disableChannelLights(NotificationChannel channel) {
        channel.enableLights(false);
    }

    public static void enableChannelBypassDnd(NotificationChannel channel) {
        channel.setBypassDnd(true);
    }

    // === Telecom ===

    public static void setAudioRouteBluetooth(Connection connection) {
        // Each route method asks telecom to move this connection's audio to one CallAudioState
        // route.
        connection.setAudioRoute(CallAudioState.ROUTE_BLUETOOTH);
    }

    public static void setAudioRouteEarpiece(Connection connection) {
        connection.setAudioRoute(CallAudioState.ROUTE_EARPIECE);
    }

    public static void setAudioRouteSpeakerphone(Connection connection) {
        connection.setAudioRoute(CallAudioState.ROUTE_SPEAKER);
    }

    public static void setAudioRouteWired(Connection connection) {
        connection.setAudioRoute(CallAudioState.ROUTE_WIRED_HEADSET);
    }

    // === Receivers ===

    public static void registerCallReceiver(App app, 
                                             LocalReceiver receiver, 
                                             IntentFilter filter) {
        // All five registration methods are identical apart from the receiver type.
        // RECEIVER_NOT_EXPORTED blocks broadcasts from other apps, while the app's own and system
        // broadcasts still arrive.
        app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static void registerLocalReceiver(App app, 
                                              LocalReceiver receiver, 
                                              IntentFilter filter) {
        app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static void registerPhoneStateReceiver(App app, 
                                                   InternalReceiver receiver, 
                                                   IntentFilter filter) {
        app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static void registerAudioReceiver(App app, 
                                              InternalReceiver receiver, 
                                              IntentFilter filter) {
        app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static void registerIncomingCallReceiver(App app, 
                                                     InternalReceiver receiver, 
                                                     IntentFilter filter) {
        app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static Cursor queryContent(ContentResolver resolver, Uri uri, String[] projection,
                                       Bundle queryArgs) {
        // Uses the Bundle-argument form of query with no cancellation signal. The caller must
        // null-check and close the returned cursor.
        return resolver.query(uri, projection, queryArgs, null);
    }

    public static void setRequiresBatteryNotLow(JobInfo.Builder builder, boolean required) {
        builder.setRequiresBatteryNotLow(required);
    }

    public static VibrationEffect createVibrationPattern() {
        // DEFAULT_AMPLITUDE leaves the strength to the device's default.
        return VibrationEffect.createOneShot(VIBRATION_DURATION_MS, VibrationEffect.DEFAULT_AMPLITUDE);
    }

    // Intentionally empty.
    public static void prepareNotificationChannel() {}
}
