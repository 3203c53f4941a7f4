/*
 * Runs a single VoIP call as an Android started service, reporting it to the system Telecom
 * framework on Android O and later and falling back to its own notifications and ringing on older
 * releases. onStartCommand reads the call type, id and caller from the intent extras, stores them
 * in the instance fields and publishes the service in sSharedInstance. Static entry points and
 * other components then reach the call through that shared instance. Answer, decline and end
 * actions arrive as intents built by this class and lead into doAnswerCall, doDeclineCall or
 * doEndCall, each of which first checks that the call id matches mCallId. onDestroy releases
 * ringing, audio routing, the bound ongoing service and any signalling socket.
 */
package com.e1c.mobile.videocalls;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.util.Log;

import app.compat.CallAudioCompat;

import permissions.PermissionHelper;

import com.e1c.mobile.App;
import com.e1c.mobile.BooleanConsumer;
import com.e1c.mobile.CallPermissions;
import com.e1c.mobile.CallerPersonFactory;
import com.e1c.mobile.ConnectTimeoutTask;
import com.e1c.mobile.EcsClient;
import com.e1c.mobile.EcsServerInfo;
import com.e1c.mobile.EcsWebSocket;

import com.e1c.mobile.PermissionRequestState;
import com.e1c.mobile.R;
import com.e1c.mobile.RtcAudioManager;
import com.e1c.mobile.TelecomHelper;
import com.e1c.mobile.Utils;
import com.e1c.mobile.VoIPConnection;
import com.e1c.mobile.common.NotificationUtils;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.CloseFrame;

import java.net.Socket;
import java.net.URI;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Random;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class VoIPService extends Service
{
	/**
	 * Id of the foreground notification posted while ringing; stopForeground(true) in
	 * endRingingState removes it again. The ongoing id reuses the constant from
	 * VoIPOngoingService, so updateOngoingNotification posts under that same id.
	 */
	private static final int INCOMING_CALL_NOTIFICATION     = 0x7000_0003;
	private static final int ONGOING_CALL_NOTIFICATION      = VoIPOngoingService.ONGOING_CALL_NOTIFICATION;

	private static final String INCOMING_NOTIFICATION_CHANNEL_ID = "1c_inc_call_channel";
	public  static final String ONGOING_NOTIFICATION_CHANNEL_ID  = "1c_call_channel";
	private static final String MISSED_NOTIFICATION_CHANNEL_ID   = "1c_missed_call_channel";

	/**
	 * actionName maps action types to these strings and getActionType maps them back, so the two
	 * must stay in step. Each notification PendingIntent uses request code 0, and Android tells
	 * such intents apart only by component and action, not extras, so the strings must also stay
	 * distinct.
	 */
	private static final String ANSWER_ACTION_ID  = "1C.ECS.ANSWER_CALL";
	private static final String DECLINE_ACTION_ID = "1C.ECS.DECLINE_CALL";
	private static final String END_ACTION_ID     = "1C.ECS.END_CALL";
	private static final String DEFAULT_ACTION_ID = "1C.ECS.VoIP";

	public static final String CALL_ID_EXTRA   = "callId";
	public static final String IB_ID_EXTRA     = "infobaseId";
	public static final String CALL_TYPE_EXTRA = "type";
	public static final String USERNAME_EXTRA  = "userName";

	public static final String INCOMING_CALL_TYPE      = "incoming";
	public static final String PUSH_INCOMING_CALL_TYPE = "push_incoming";
	public static final String OUTGOING_CALL_TYPE      = "outgoing";

	/**
	 * Gates every Telecom-related branch: self-managed connection services exist only from Android
	 * O.
	 */
	static final boolean CONNECTION_SERVICE_AVAILABLE = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);

	/**
	 * Set in onStartCommand and cleared in onDestroy; static calls such as endCall and
	 * startOutgoingCall use it to tell whether a call is already being handled.
	 */
	private static VoIPService sSharedInstance;

	private MediaPlayer mRingtonePlayer;
	/**
	 * Static lock that guards creation and release of mRingtonePlayer across startRingAndVibrate
	 * and stopRinging.
	 */
	private static final Object audioSync = new Object();
	private String mCallType = "";
	private String mCallId = "";
	private String mRemoteName = "";
	private String mInfobaseId = "";
	private VoIPConnection mCurrentConnection;
	private RtcAudioManager mVoipAudioManager;
	/**
	 * Its service field is non-null only while VoIPOngoingService is bound, which
	 * ongoingServiceIsConnected and onDestroy rely on.
	 */
	private OngoingServiceConnection mOngoingConnection = new OngoingServiceConnectionImpl(0, this);
	private Vibrator vibrator;
	private EcsClient mEcsClient;

	/**
	 * Inverse of getActionType; eDefault and any unknown type fall back to the generic action id.
	 */
	private String actionName(CallActionType actionType)
	{
		switch (actionType)
		{
		case eEndCall:     return END_ACTION_ID;
		case eDeclineCall: return DECLINE_ACTION_ID;
		case eAnswerCall:  return ANSWER_ACTION_ID;
		case eDefault:
		default:           return DEFAULT_ACTION_ID;
		}
	}

	private String actionTitle(CallActionType actionType)
	{
		switch (actionType)
		{
		case eEndCall:     return getString(R.string.str_end_call);
		case eDeclineCall: return getString(R.string.str_decline_call);
		case eAnswerCall:  return getString(R.string.str_answer_call);
		case eDefault:
		default:           return "";
		}
	}

	/**
	 * Builds the ringing notification. Its full-screen intent opens VoIPIncomingCallActivity
	 * carrying the call id, infobase id and caller name. The vibration pattern here is empty;
	 * startRingAndVibrate produces the actual vibration.
	 */
	private Notification buildIncomingNotification()
	{
		String title = getString(R.string.str_call_title);

		Notification.Builder b = new Notification.Builder(this)
			.setContentTitle(title)
			.setFullScreenIntent(createFSIntent(), true)
			.setPriority(Notification.PRIORITY_MAX)
			.setVibrate(new long[0])
			.setCategory(Notification.CATEGORY_CALL)
			.setShowWhen(false)
			.setAutoCancel(true);

		CallActionType answer  = CallActionType.eAnswerCall;
		CallActionType decline = CallActionType.eDeclineCall;

		// From Android S the call style supplies the buttons itself: decline goes out as a
		// broadcast to VoIPActionsReceiver, while answer opens the App activity so the call UI can
		// come up.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
		{
			// An empty caller name is replaced with "-" so the Person built for the call style
			// always carries a visible name.
			String name = mRemoteName;
			if (name.isEmpty())
				name = "-";

			b.setStyle(Notification.CallStyle.forIncomingCall(
				CallerPersonFactory.newPersonBuilder().setName(name).build(),
				createBroadcastIntent(decline),
				createAppIntent(answer)));
		}
		else
		{
			b.setContentText(mRemoteName);
			b.addAction(createNotificationAction(answer));
			b.addAction(createNotificationAction(decline));
		}

		// From Android O the priority comes from the channel that CallAudioCompat sets; older
		// releases use the per-notification priority instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			CallAudioCompat.setIncomingCallChannelId(b);
		else
			b.setPriority(Notification.PRIORITY_MAX);

		NotificationUtils.applyDefaults(this, b);

		return b.build();
	}

	/**
	 * Builds the notification for a call in progress: silent, tapping it opens the app, and it has
	 * a single End action that is delivered as a broadcast.
	 */
	final Notification buildOngoingNotification()
	{
		String title = getString(R.string.str_call_title);

		Notification.Builder b  = new Notification.Builder(this)
			.setContentTitle(title)
			.setContentText(mRemoteName)
			.setSound(null, null)
			.setContentIntent(createAppIntent(CallActionType.eDefault))
			.addAction(createNotificationAction(CallActionType.eEndCall));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			CallAudioCompat.setCallChannelId(b);
		else
			b.setPriority(Notification.PRIORITY_LOW);

		b.setOngoing(true); // explicitly disable swipe to dismiss notification

		NotificationUtils.applyDefaults(this, b);

		return b.build();
	}

	/**
	 * READ_PHONE_NUMBERS is only checked from Android S; earlier releases always pass, so
	 * onStartCommand goes on.
	 */
	private boolean checkReadNumbersPermission()
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
			return true;

		return (TelecomHelper.checkReadNumbersPermission(this) == PackageManager.PERMISSION_GRANTED);
	}

	/**
	 * FLAG_IMMUTABLE exists only from Android M, so older releases pass 0. FLAG_UPDATE_CURRENT
	 * replaces the extras of an existing PendingIntent that has the same action, so the latest
	 * call id and infobase id are always delivered.
	 */
	private PendingIntent createAppIntent(CallActionType type)
	{
		Intent i = createAppActionIntent(type);

		int flags = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

		return PendingIntent.getActivity(this, 0, i, flags);
	}

	private PendingIntent createBroadcastIntent(CallActionType type)
	{
		Intent i = createActionIntent(type);

		int flags = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

		return PendingIntent.getBroadcast(this, 0, i, flags);
	}

	/**
	 * Carries no action, unlike the action intents, so it never matches them. SINGLE_TOP with
	 * CLEAR_TOP reuses an already open incoming-call activity instead of stacking a new one.
	 */
	private PendingIntent createFSIntent()
	{
		Intent i = new Intent(this, VoIPIncomingCallActivity.class);
		i.putExtra(CALL_ID_EXTRA, mCallId);
		i.putExtra(IB_ID_EXTRA,   mInfobaseId);
		i.putExtra(USERNAME_EXTRA, mRemoteName);

		int flags = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
			| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		return PendingIntent.getActivity(this, 0, i, flags);
	}

	/**
	 * Registers the high-importance incoming-call channel before startForeground posts to it;
	 * below Android O nothing is done.
	 */
	private void createIncomingNotificationChannelIfNeed()
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
			return;

		String name = getString(R.string.channel_incoming_call_name);

		NotificationChannelSpec spec = new DefaultChannelSpec(
			INCOMING_NOTIFICATION_CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH, true, 0);

		createNotificationChannelIfNeed(spec);
	}

	private void createMissedNotificationChannelIfNeed()
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
			return;

		String name = getString(R.string.channel_missed_call_name);

		NotificationChannelSpec spec = new DefaultChannelSpec(
			MISSED_NOTIFICATION_CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH, false, 2);

		createNotificationChannelIfNeed(spec);
	}

	private Notification.Action createNotificationAction(CallActionType type)
	{
		PendingIntent intent;
		if (type == CallActionType.eAnswerCall)
			intent = createAppIntent(type);
		else
			intent = createBroadcastIntent(type);

		String title = actionTitle(type);

		return new Notification.Action(0, title, intent);
	}

	/**
	 * Creates a channel or brings an existing one in line with the spec. Once a channel exists, an
	 * app cannot change its importance or sound, so a mismatch is handled by deleting the channel
	 * and creating it again. For example, if the existing channel has IMPORTANCE_DEFAULT and the
	 * spec asks for IMPORTANCE_HIGH, it is deleted and rebuilt. If nothing differs, the method
	 * returns early.
	 */
	private void createNotificationChannelIfNeed(NotificationChannelSpec spec)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
			return;

		NotificationManager m = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		NotificationChannel existing = m.getNotificationChannel(spec.id);

		String id = spec.id;
		int imp = spec.importance;

		if (existing != null)
		{
			int origImp = existing.getImportance();
			boolean changedImportance = (origImp != imp);

			// A sound difference only counts when the spec is silent but the existing channel
			// still has a sound set.
			boolean changedSound = spec.silent;
			if (changedSound)
			{
				Uri sound = existing.getSound();
				changedSound = (sound != null);
			}

			if (changedImportance || changedSound)
				m.deleteNotificationChannel(id);
			else
				return; // no changes
		}

		CallAudioCompat.prepareNotificationChannel();
		NotificationChannel n = CallAudioCompat.createNotificationChannel(id, spec.name, imp);
		m.createNotificationChannel(spec.configure(n));
	}

	private void createOngoingNotificationChannelIfNeed()
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
			return;

		String name = getString(R.string.channel_call_name);

		NotificationChannelSpec spec = new DefaultChannelSpec(
			ONGOING_NOTIFICATION_CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT, true, 1);

		createNotificationChannelIfNeed(spec);
	}

	/**
	 * The handle points at VoIPConnectionService and uses the id "<package>.connectionService", so
	 * every call reuses one phone account.
	 */
	private PhoneAccountHandle createPhoneAccountHandle()
	{
		ComponentName cn = new ComponentName(this, VoIPConnectionService.class.getName());
		TelecomHelper.preparePhoneAccountHandle();
		String id = serviceId();

		return TelecomHelper.newPhoneAccountHandle(cn, id);
	}

	/**
	 * Ignores answers for any call other than the current one; both the call id and the infobase
	 * id must match. Ringing and the foreground notification end before the ongoing service is
	 * bound.
	 */
	private void doAnswerCall(String callId, String infobaseId)
	{
		if (!mCallId.equals(callId) || !mInfobaseId.equals(infobaseId))
			return;

		VideoCalls.setCallState(callId, VideoCallEvent.INCOMING_ANSWER_PRESSED);
		endRingingState();
		tryBindOngoingService();

		// Marks the ECS client stopped and cancels its timeout before closing the socket, so the
		// pending connect timeout does not fire after the answer. The client is then dropped.
		if (mEcsClient != null) // close socket if opened
		{
			mEcsClient.stopped = true;
			mEcsClient.setTimeout(null, 0);
			WebSocketClient client = mEcsClient.webSocket;
			if (client != null)
				client.getConnection().close(CloseFrame.NORMAL, "");

			mEcsClient.webSocket = null;
			mEcsClient = null;
		}

		VideoCalls.onCallAnswered(mCallId);
		VideoCalls.openInfobase(mInfobaseId);
	}

	/**
	 * Marks the Telecom connection as declined, tells the ECS server the invitation is rejected if
	 * an invitation id is known, and stops the service. stopSelf only requests destruction, so
	 * onCallFinished still runs here.
	 */
	private void doDeclineCall(String callId)
	{
		if (!mCallId.equals(callId))
			return;

		VideoCalls.setCallState(callId, null);

		if (CONNECTION_SERVICE_AVAILABLE)
		{
			if (mCurrentConnection != null)
			{
				DisconnectCause dc = TelecomHelper.newDeclinedDisconnectCause();
				mCurrentConnection.setDisconnected(dc);
				mCurrentConnection.destroy();
				mCurrentConnection = null;
			}
		}

		if (mEcsClient != null)
		{
			String id = mEcsClient.invitationId;
			// A null or empty invitation id means the server never sent one, so there is nothing
			// to reject.
			if (id != null && !id.isEmpty())
			{
				HashMap<String, Object> params = new HashMap<>();
				params.put("invitationId", mEcsClient.invitationId);

				mEcsClient.send("rejectInvitation", params);
			}
		}

		stopSelf();

		VideoCalls.onCallFinished(mCallId);
	}

	/**
	 * Ends the current call and leaves calls with another id untouched. The reason string sets the
	 * Telecom disconnect cause, decides whether a missed-call notification is shown, and is
	 * followed by clearing the call state and stopping the service.
	 */
	private void doEndCall(String callId, String reason)
	{
		Utils.log("VoIPService doEndCall");

		if (!mCallId.equals(callId))
			return;

		if (CONNECTION_SERVICE_AVAILABLE && mCurrentConnection != null)
		{
			// Unknown reasons stay ERROR. For example, "Unanswered" maps to BUSY and "Failed"
			// stays ERROR. The two "Elsewhere" causes are used only from Android N_MR1, where
			// those constants exist; on older releases they also stay ERROR.
			int code = DisconnectCause.ERROR;

			if (reason.equals("End"))
				code = DisconnectCause.LOCAL;
			else if (reason.equals("Unanswered"))
				code = DisconnectCause.BUSY;
			else if (reason.equals("RemoteEnded"))
				code = DisconnectCause.REMOTE;
			else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
			{
				if (reason.equals("AnsweredElsewhere"))
					code = DisconnectCause.ANSWERED_ELSEWHERE;
				else if (reason.equals("DeclinedElsewhere"))
					code = DisconnectCause.CALL_PULLED;
			}

			DisconnectCause dc = TelecomHelper.newDisconnectCause(code);
			mCurrentConnection.setDisconnected(dc);
			mCurrentConnection.destroy();
			mCurrentConnection = null;
		}

		// Any reason other than "AnsweredElsewhere" or "End" shows a missed call. For example,
		// "RemoteEnded" and "Failed" both post one.
		if (!reason.equals("AnsweredElsewhere")
			&& !reason.equals("End"))
		{
			showMissedCall();
		}

		VideoCalls.setCallState(callId, null);

		stopSelf();

		VideoCalls.onCallFinished(mCallId);
	}

	/**
	 * Clears the call state even when no service instance exists, so a stale state does not
	 * survive a call that has already gone.
	 */
	static public void endCall(String callId, String reason)
	{
		Utils.logValue("VoIPService.endCall", callId);

		if (sSharedInstance != null)
			sSharedInstance.doEndCall(callId, reason);

		VideoCalls.setCallState(callId, null);
	}

	/**
	 * Stops the ringtone and vibration and closes the incoming-call activity if it is showing. For
	 * push-started calls the activity is also removed from the recent tasks. stopForeground(true)
	 * then removes the incoming notification.
	 */
	private void endRingingState()
	{
		Utils.log("VoIPService end ringing state");

		stopRinging();

		Activity viewer = VoIPIncomingCallActivity.getSharedInstance();

		if (viewer != null)
		{
			if (mCallType.equals(PUSH_INCOMING_CALL_TYPE))
				viewer.finishAndRemoveTask();
			else
				viewer.finish();
		}

		stopForeground(true);
	}

	/**
	 * Any unrecognised action maps to eDefault, which handleVoIPAction and processAnswerIntent
	 * both ignore.
	 */
	private CallActionType getActionType(String action)
	{
		if (action.equals(END_ACTION_ID))
			return CallActionType.eEndCall;
		else if (action.equals(ANSWER_ACTION_ID))
			return CallActionType.eAnswerCall;
		else if (action.equals(DECLINE_ACTION_ID))
			return CallActionType.eDeclineCall;

		return CallActionType.eDefault;
	}

	/**
	 * Registers the phone account the first time it is needed; later calls find it already
	 * registered and only return the handle. From Android O it is marked self-managed so this app
	 * handles the call UI itself.
	 */
	private PhoneAccountHandle getPhoneAccountHandle()
	{
		TelecomManager tm  = telecomManager();
		PhoneAccountHandle handle = createPhoneAccountHandle();

		if (tm.getPhoneAccount(handle) == null)
		{
			TelecomHelper.preparePhoneAccountBuilder();
			PhoneAccount.Builder b = TelecomHelper.newPhoneAccountBuilder(handle,
				getPackageName());

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				TelecomHelper.setSelfManagedCapability(b);

			tm.registerPhoneAccount(b.build());
		}

		return handle;
	}

	public static VoIPService getSharedInstance()
	{
		return sSharedInstance;
	}

	private boolean ongoingServiceIsConnected()
	{
		return (mOngoingConnection.service != null);
	}

	/**
	 * On Android O and later the call is handed to Telecom with an empty extras bundle. Older
	 * releases show the notification and ringing at once.
	 */
	private void placeIncomingCall()
	{
		Utils.consoleLog("VoIPService.placeIncomingCall", mCallId, mRemoteName);

		VideoCalls.setCallState(mCallId, VideoCallEvent.INCOMING_REPORTED);

		if (CONNECTION_SERVICE_AVAILABLE)
		{
			TelecomManager tm = telecomManager();
			PhoneAccountHandle handle = getPhoneAccountHandle();
			tm.addNewIncomingCall(handle, new Bundle());
		}
		else
			showIncomingCallUI();
	}

	/**
	 * The caller name is placed in a Uri with an empty scheme as the call address. Without a
	 * connection service the ongoing service is bound and the call is reported as placed right
	 * away.
	 */
	private void placeOutgoingCall()
	{
		Utils.consoleLog("VoIPService.placeOutgoingCall", mCallId, mRemoteName);

		VideoCalls.setCallState(mCallId, VideoCallEvent.CALL_IN_PROGRESS);

		if (CONNECTION_SERVICE_AVAILABLE)
		{
			Bundle extras = new Bundle();
			final Uri addr = Uri.fromParts("", mRemoteName, null);
			PhoneAccountHandle handle = getPhoneAccountHandle();

			extras.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, handle);

			TelecomManager tm = telecomManager();
			tm.placeCall(addr, extras);
		}
		else
		{
			tryBindOngoingService();
			VideoCalls.onOutgoingCallPlaced(mCallId);
		}
	}

	/**
	 * Starts the service for an incoming call; no infobase id is passed, so mInfobaseId ends up
	 * empty for this route.
	 */
	public static void reportNewIncomingCall(
		Context ctx, String callId, String callerUsername)
	{
		Utils.consoleLog("VoIPService.reportNewIncomingCall", callId, callerUsername);

		Intent i = new Intent(ctx, VoIPService.class);
		i.putExtra(CALL_TYPE_EXTRA, INCOMING_CALL_TYPE);
		i.putExtra(CALL_ID_EXTRA,   callId);
		i.putExtra(USERNAME_EXTRA, callerUsername);
		ctx.startService(i);
	}

	private String serviceId()
	{
		return getPackageName() + ".connectionService";
	}

	private void showIncomingNotification()
	{
		createIncomingNotificationChannelIfNeed();

		Notification n = buildIncomingNotification();
		startForeground(INCOMING_CALL_NOTIFICATION, n);
		startRingAndVibrate();
	}

	private void showMissedCall()
	{
		showMissedCall(mRemoteName);
	}

	/**
	 * Does nothing while another call is active, so a second outgoing call cannot replace the
	 * current one.
	 */
	public static void startOutgoingCall(Activity activity, String callId, String username)
	{
		Utils.consoleLog("VoIPService.startOutgoingCall", callId, username);

		if (sSharedInstance != null)
			return;

		Intent i = new Intent(activity, VoIPService.class);
		i.putExtra(CALL_TYPE_EXTRA, OUTGOING_CALL_TYPE);
		i.putExtra(CALL_ID_EXTRA,   callId);
		i.putExtra(USERNAME_EXTRA, username);
		activity.startService(i);
	}

	/**
	 * Plays the looped ringtone only in normal ringer mode, and vibrates in normal or vibrate
	 * mode; silent mode does neither.
	 */
	private void startRingAndVibrate()
	{
		AudioManager m  = (AudioManager)getSystemService(AUDIO_SERVICE);

		if (m.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
		{
			// Checked once without the lock and again inside it, so two calls racing here create
			// only one player.
			if (mRingtonePlayer != null)
				return;

			synchronized (audioSync)
			{
				if (mRingtonePlayer != null)
					return;

				mRingtonePlayer = new MediaPlayer();

				// prepareAsync returns before the player is ready, so playback starts from this
				// callback. A failure to start is only logged.
				mRingtonePlayer.setOnPreparedListener(p ->
				{
					try
					{
						mRingtonePlayer.start();
					}
					catch (Throwable e)
					{
						Utils.log(e.getLocalizedMessage());
					}
				});

				mRingtonePlayer.setLooping(true);

				try
				{
					String path = "platform_sounds/ringin.wav.mp3";
					AssetFileDescriptor fileDescriptor = getAssets().openFd(path);
					mRingtonePlayer.setDataSource(fileDescriptor.getFileDescriptor(),
						fileDescriptor.getStartOffset(), fileDescriptor.getLength());

					// The player keeps its own reference to the data, so the asset descriptor can
					// be closed as soon as setDataSource returns.
					fileDescriptor.close();

					mRingtonePlayer.prepareAsync();
				}
				catch (Exception e)
				{
					// On any failure the half-built player is released and cleared, so a later
					// call can try again.
					Utils.log(e.getLocalizedMessage());
					if (mRingtonePlayer != null)
					{
						mRingtonePlayer.release();
						mRingtonePlayer = null;
					}
				}
			}
		}

		if (m.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE
			|| m.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
		{
			vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
			// The pattern alternates off and on times in milliseconds (0 off, 200 on, 250 off, 300
			// on, and so on). Repeat index 0 loops it from the start until stopRinging cancels it.
			vibrator.vibrate(new long[] {0, 200, 250, 300, 350, 400, 450}, 0);
		}
	}

	/**
	 * Takes the same lock as startRingAndVibrate so the player is not released while it is being
	 * created.
	 */
	private void stopRinging()
	{
		synchronized (audioSync)
		{
			if (mRingtonePlayer != null)
			{
				mRingtonePlayer.stop();
				mRingtonePlayer.release();
				mRingtonePlayer = null;
			}
		}

		if (vibrator != null)
		{
			vibrator.cancel();
			vibrator = null;
		}
	}

	private TelecomManager telecomManager()
	{
		return (TelecomManager)getSystemService(Context.TELECOM_SERVICE);
	}

	/**
	 * Creates the ongoing channel before binding so the ongoing service has a channel to post to.
	 * On Android M and later the bind is skipped without notice unless the main activity holds
	 * both the connect and scan permissions.
	 */
	private void tryBindOngoingService()
	{
		Utils.log("VoIPService TRY to bind ONGOING service");

		if (ongoingServiceIsConnected()) // already bound
			return;

		createOngoingNotificationChannelIfNeed();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			if (PermissionHelper.checkConnectPermission(App.sActivity)
				!= PackageManager.PERMISSION_GRANTED
				|| PermissionHelper.checkScanPermission(App.sActivity)
				!= PackageManager.PERMISSION_GRANTED)
			{
				return;
			}
		}

		Utils.log("VoIPService BINDING ONGOING service");

		Intent i = new Intent(this, VoIPOngoingService.class);
		bindService(i, mOngoingConnection, BIND_AUTO_CREATE);
	}

	/**
	 * When not yet bound it only attempts the bind. Otherwise posting under
	 * ONGOING_CALL_NOTIFICATION replaces the existing notification, so a changed caller name shows
	 * up in place.
	 */
	private void updateOngoingNotification()
	{
		Utils.log("VoIPService update ongoing notification");

		if (!ongoingServiceIsConnected())
		{
			tryBindOngoingService();
			return;
		}

		// just rebuild notification and notify
		Notification n = buildOngoingNotification();

		NotificationManager m = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		m.notify(ONGOING_CALL_NOTIFICATION, n);
	}

	/**
	 * Broadcast intent for VoIPActionsReceiver. It carries only the call id, which is enough for
	 * decline and end.
	 */
	public Intent createActionIntent(CallActionType type)
	{
		Intent i = new Intent(this, VoIPActionsReceiver.class);
		i.setAction(actionName(type));
		i.putExtra(CALL_ID_EXTRA, mCallId);
		return i;
	}

	/**
	 * Activity intent for App that also carries the infobase id, which doAnswerCall needs to match
	 * the call and open the infobase.
	 */
	public Intent createAppActionIntent(CallActionType type)
	{
		Intent i = new Intent(this, App.class);
		i.setAction(actionName(type));
		i.putExtra(CALL_ID_EXTRA, mCallId);
		i.putExtra(IB_ID_EXTRA, mInfobaseId);

		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
			| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return i;
	}

	public void failConnection()
	{
		Utils.log("VoIPService.failConnection");
		if (mCallId != null)
			doEndCall(mCallId, "Failed");
	}

	/**
	 * Creates the connection lazily, with its own audio manager, and returns the same object on
	 * every call until doEndCall or doDeclineCall clears it.
	 */
	public VoIPConnection getConnection()
	{
		Utils.log("VoIPService.getConnection");

		if (mCurrentConnection == null)
		{
			mCurrentConnection = new VoIPConnection();
			RtcAudioManagerImpl audioManager = new RtcAudioManagerImpl(this, mCurrentConnection);
			mVoipAudioManager = audioManager;
			audioManager.start();

			mCurrentConnection.setInitializing();

			Uri address = Uri.fromParts("", mRemoteName, null);
			TelecomHelper.setCallerDisplayName(mCurrentConnection, mRemoteName);

			// For outgoing calls the connection's existence is what reports the call as placed;
			// incoming calls get the caller as their address instead.
			if (mCallType.equals(OUTGOING_CALL_TYPE))
				VideoCalls.onOutgoingCallPlaced(mCallId);
			else
				TelecomHelper.setAddress(mCurrentConnection, address);
		}

		return mCurrentConnection;
	}

	/**
	 * isSent false adds a missed-call notification before the call is ended with reason "Failed".
	 */
	public void handleEcsVoIPConnectionFailed(boolean isSent)
	{
		Utils.log("VoIPService.handleConnectionFailed FAILED");

		if (!isSent)
			showMissedCall();

		doEndCall(mCallId, "Failed");
	}

	/**
	 * Places the incoming call only if the active invitation belongs to the current call id.
	 */
	public void handleInvitationActive(String callId)
	{
		Utils.logValue("VoIPService.handleInvitationActive", callId);
		if (!mCallId.equals(callId))
		{
			doEndCall(callId, "Failed");
			return;
		}

		placeIncomingCall();
	}

	public void handleInvitationEnd(String callId, String reason)
	{
		Utils.consoleLog("VoIPService.handleInvitationEnd", callId, reason);

		doEndCall(callId, reason);
	}

	/**
	 * Handles end and decline actions from notification broadcasts. Ending this way uses reason
	 * "End", so no missed call is shown.
	 */
	public void handleVoIPAction(Intent i)
	{
		Utils.log("VoIPService.handleVoIPAction");

		String action = i.getAction();
		if (action == null)
			return;

		Utils.logValue ("-> action", action);

		CallActionType type = getActionType(action);

		switch (type)
		{
		case eEndCall:
			doEndCall(mCallId, "End");
			break;
		case eDeclineCall:
			doDeclineCall(mCallId);
			break;
		// Answer arrives as an activity intent and is handled by processAnswerIntent, not here.
		case eAnswerCall:
			break;
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		Utils.log("VoIPService onCreate");
		super.onCreate();
	}

	/**
	 * Unbinds first, then ends ringing and tears down audio routing, then closes the ECS socket,
	 * and clears the shared instance last so static calls stop reaching this instance only after
	 * cleanup.
	 */
	@Override
	public void onDestroy()
	{
		Utils.log("VoIPService onDestroy");

		if (mOngoingConnection.service != null)
			unbindService(mOngoingConnection);

		endRingingState();

		if (mVoipAudioManager != null)
		{
			// Teardown runs only if the audio manager was started, and marks it not running at the
			// end so it is not repeated.
			RtcAudioManagerImpl audioManager = (RtcAudioManagerImpl)mVoipAudioManager;
			if (audioManager.running)
			{
				audioManager.context.unregisterReceiver(audioManager.headsetReceiver);
				audioManager.headsetReceiver = null;

				RtcBluetoothManager bluetoothManager = audioManager.bluetoothManager;
				if (bluetoothManager.bluetoothAdapter != null)
				{
					bluetoothManager.stopAudio();
					// 6 is the uninitialized state
					if (bluetoothManager.state != 6)
					{
						bluetoothManager.context.unregisterReceiver(bluetoothManager.headsetReceiver);
						bluetoothManager.headsetReceiver = null;
						Log.d("RTCBluetoothManager", "cancelTimer");
						bluetoothManager.handler.removeCallbacks(bluetoothManager.timeoutRunnable);

						BluetoothHeadset headset = bluetoothManager.bluetoothHeadset;
						if (headset != null)
						{
							bluetoothManager.bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
							bluetoothManager.bluetoothHeadset = null;
						}

						bluetoothManager.bluetoothAdapter = null;
						bluetoothManager.state = 6;
					}
				}

				// restore the audio settings saved on start
				if (!CONNECTION_SERVICE_AVAILABLE || audioManager.connection == null)
				{
					// The saved settings are restored only when this manager was created without a
					// Telecom connection, which is the case before Android O.
					boolean speakerphoneOn = audioManager.savedSpeakerphoneOn;
					AudioManager systemAudio = audioManager.audioManager;
					if (systemAudio.isSpeakerphoneOn() != speakerphoneOn)
						systemAudio.setSpeakerphoneOn(speakerphoneOn);

					boolean microphoneMute = audioManager.savedMicrophoneMute;
					if (systemAudio.isMicrophoneMute() != microphoneMute)
						systemAudio.setMicrophoneMute(microphoneMute);

					systemAudio.setMode(audioManager.savedAudioMode);
					systemAudio.abandonAudioFocus(null);
				}

				audioManager.running = false;
			}
		}

		// Same shutdown order as in doAnswerCall: mark the client stopped and cancel its timeout
		// before closing the socket.
		if (mEcsClient != null)
		{
			mEcsClient.stopped = true;
			mEcsClient.setTimeout(null, 0);
			WebSocketClient client = mEcsClient.webSocket;
			if (client != null)
				client.getConnection().close(CloseFrame.NORMAL, "");

			mEcsClient.webSocket = null;
		}

		mVoipAudioManager = null;
		mEcsClient = null;

		sSharedInstance = null;

		super.onDestroy();
	}

	public void onDisconnectCallFromConnection()
	{
		Utils.log("VoIPService.failConnection");
		if (mCallId != null)
			doEndCall(mCallId, "End");
	}

	/**
	 * Called once the RTC stream exists. From Android S it asks for BLUETOOTH_CONNECT and, when a
	 * request is issued, blocks the calling thread until the answer arrives. Bluetooth routing
	 * starts only if the answer is positive and the audio manager is running.
	 */
	public void onRtcStreamCreated()
	{
		boolean isReady = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
		{
			String[] permissions = {Manifest.permission.BLUETOOTH_CONNECT};
			String dialogTitle = Utils.NativeLoadString("IDS_PERMISSION_REQUEST_BLUETOOTH_CONNECT");

			// Starts as true so a result that never updates it leaves Bluetooth enabled; the
			// consumer writes the user's answer into states[0] and releases prs.
			boolean states[] = {true};
			PermissionRequestState prs = new PermissionRequestState();
			synchronized (prs)
			{
				prs.pending = true;
			}

			BooleanConsumer consumer = new BooleanConsumer(states, prs);

			if (!App.requestPermissionsIfNeeded(0, permissions,
				dialogTitle,
				12360,
				false, consumer))
			{
				// wait for the user's answer
				prs.await();
				isReady = states[0];
			}
		}

		if (isReady && mVoipAudioManager != null)
		{
			RtcAudioManagerImpl audioManager = (RtcAudioManagerImpl)mVoipAudioManager;
			// The permission is checked again here because on Android S and later the grant may
			// still be missing even when isReady is true.
			if (audioManager.running
				&& (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
				|| (TelecomHelper.checkBluetoothConnectPermission(audioManager.context) == PackageManager.PERMISSION_GRANTED)))
			{
				audioManager.bluetoothManager.start();
				audioManager.updateAudioDeviceState();
			}
		}

		tryBindOngoingService();
	}

	/**
	 * Every path returns START_NOT_STICKY, so the system does not restart the service after it is
	 * killed. A missing permission stops the service, and missing extras return without any call
	 * setup.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Utils.log("VoIPService onStartCommand");

		if (!checkReadNumbersPermission())
		{
			Utils.log("-> there's no permissions - STOPPING");
			stopSelf();
			return START_NOT_STICKY;
		}

		Bundle extras = intent.getExtras();
		if (extras == null)
			return START_NOT_STICKY;

		String type = extras.getString(CALL_TYPE_EXTRA, "");

		String callId = extras.getString(CALL_ID_EXTRA, "");
		String remoteUser = extras.getString(USERNAME_EXTRA);

		Utils.consoleLog ("->", type, remoteUser);

		// While a call is active, a start for a different call id only posts a missed-call
		// notification for the new caller. The same id is accepted again only when an incoming
		// start follows a push that left the state at INCOMING_ANDROID_PUSH; every other repeat is
		// ignored.
		if (VoIPService.sSharedInstance != null)
		{
			Utils.logValue ("-> instance NOT NULL with callId",
				VoIPService.sSharedInstance.mCallId);

			if (!callId.equals(VoIPService.sSharedInstance.mCallId))
			{
				showMissedCall(remoteUser);
				return START_NOT_STICKY;
			}
			else if (type.equals(INCOMING_CALL_TYPE)
				&& VideoCalls.getCallState(callId).equals(VideoCallEvent.INCOMING_ANDROID_PUSH))
			{
				// ignore call ID check
			}
			else
			{
				return START_NOT_STICKY;
			}
		}

		// Without Telecom there is no connection to own the audio manager, so it is created here
		// with a null connection.
		if (!CONNECTION_SERVICE_AVAILABLE)
		{
			RtcAudioManagerImpl audioManager = new RtcAudioManagerImpl(this, null);
			mVoipAudioManager = audioManager;
			audioManager.start();
		}

		// The instance becomes the shared one only after the checks above pass, and before the
		// placement methods, which read these fields.
		sSharedInstance = this;
		mCallType = type;
		mCallId = callId;
		mRemoteName = remoteUser;

		mInfobaseId = extras.getString(IB_ID_EXTRA, "");

		switch (mCallType)
		{
		case OUTGOING_CALL_TYPE:
			placeOutgoingCall();
			break;
		case INCOMING_CALL_TYPE:
			placeIncomingCall();
			break;
		case PUSH_INCOMING_CALL_TYPE:
			// When call permissions are supported but either one is missing, the push is turned
			// into a missed call and the service stops.
			if (CallPermissions.isSupported()
				&& (!CallPermissions.hasPermission(this, 10020)
				|| !CallPermissions.hasPermission(this, 10021)))
			{
				showMissedCall();
				stopSelf();
				break;
			}

			// If the app UI is running, the push is recorded and the infobase is opened so the app
			// itself takes over the call.
			if (App.sActivity != null)
			{
				VideoCalls.setCallState(mCallId, VideoCallEvent.INCOMING_ANDROID_PUSH);
				VideoCalls.openInfobase(mInfobaseId);
			}
			else
			{
				// Otherwise signalling starts here. A connect timeout task is armed for 4000 ms
				// before any socket exists.
				mEcsClient = new EcsClient(this, mInfobaseId);
				mEcsClient.stopped = false;
				mEcsClient.callId = mCallId;
				mEcsClient.setTimeout(new ConnectTimeoutTask(0, mEcsClient), 4000);
				final EcsServerInfo serverInfo = mEcsClient.serverInfo;
				// An empty server id leaves the client without a socket; the timeout armed above
				// is still pending.
				if (serverInfo.id.isEmpty())
					break;

				try
				{
					String url = serverInfo.url.concat("/?transport=websocket&version=25");
					mEcsClient.webSocket = new EcsWebSocket(URI.create(url), mEcsClient);

					WebSocketClient client = mEcsClient.webSocket;
					// A timeout of 0 turns off the library's lost-connection checks.
					client.setConnectionLostTimeout(0);

					if (serverInfo.url.startsWith("wss"))
					{
						// init with a null KeyStore makes the trust managers use the platform's
						// default certificate store.
						String algorithm = TrustManagerFactory.getDefaultAlgorithm();
						TrustManagerFactory managerFactory = TrustManagerFactory.getInstance(algorithm);
						managerFactory.init((KeyStore)null);

						TrustManager[] trustManagers = managerFactory.getTrustManagers();

						SSLContext sc = SSLContext.getInstance("TLS");
						sc.init(null, trustManagers, null);

						Socket socket = sc.getSocketFactory().createSocket();

						String[] protocols = new String[] {"TLSv1.1", "TLSv1.2"};
						((SSLSocket)socket).setEnabledProtocols(protocols);
						socket.setTcpNoDelay(false);

						client.setSocket(socket);
					}

					// Starts the connection on the library's own thread; results arrive through
					// EcsWebSocket callbacks.
					client.connect();
				}
				catch (Exception e)
				{
					// do nothing
				}
			}
			break;
		}

		return START_NOT_STICKY;
	}

	/**
	 * Only an answer action with a call id and infobase id matching the current call leads to
	 * doAnswerCall.
	 */
	public void processAnswerIntent(Intent i)
	{
		Utils.log("VoIPService.processAnswerIntent");

		String action = i.getAction();
		String callId = i.getStringExtra(CALL_ID_EXTRA);
		String ibId = i.getStringExtra(IB_ID_EXTRA);

		if (action != null && getActionType(action)
			== CallActionType.eAnswerCall)
		{
			doAnswerCall(callId, ibId);
		}
	}

	/**
	 * Moves the Telecom connection to active once media is connected; other call ids are ignored.
	 */
	public void reportCallConnected(String callId)
	{
		Utils.logValue("VoIPService.reportCallConnected", callId);

		if (!mCallId.equals(callId))
			return;

		if (CONNECTION_SERVICE_AVAILABLE && mCurrentConnection != null)
			mCurrentConnection.setActive();
	}

	public void reportCallConnectingStarted(String callId)
	{
		Utils.logValue("VoIPService.reportCallConnectingStarted", callId);
		if (!mCallId.equals(callId))
		{
			return;
		}
	}

	/**
	 * Stores the inverse of isMuted as the unmuted flag, then lets the audio manager reapply the
	 * device state.
	 */
	public void setAudioState(boolean isMuted)
	{
		Utils.log("VoIPService.setAudioState");

		if (mVoipAudioManager != null)
		{
			RtcAudioManagerImpl audioManager = (RtcAudioManagerImpl)mVoipAudioManager;
			audioManager.unmuted = !isMuted;
			audioManager.updateAudioDeviceState();
		}
	}

	/**
	 * Puts an existing Telecom connection into the ringing state, then posts the foreground
	 * notification that also starts the ringtone.
	 */
	public void showIncomingCallUI()
	{
		Utils.log("VoIPService.showIncomingCallUI");
		if (CONNECTION_SERVICE_AVAILABLE && mCurrentConnection != null)
		{
			mCurrentConnection.setRinging();
		}

		showIncomingNotification();
	}

	/**
	 * Ignored for other calls. The new name is used for the ongoing notification and, with
	 * Telecom, as the connection address.
	 */
	public void updateCallerInfo(String callId, String callerName)
	{
		Utils.consoleLog("VoIPService.updateCallerInfo", callId, callerName);

		if (!mCallId.equals(callId))
			return;

		mRemoteName = callerName;

		updateOngoingNotification();

		if (CONNECTION_SERVICE_AVAILABLE && mCurrentConnection != null)
		{
			TelecomHelper.setAddress(mCurrentConnection,
				Uri.fromParts("", mRemoteName, null));
		}
	}

	/**
	 * Each missed call gets its own notification under a random id, so earlier ones are not
	 * replaced. The tap intent uses the default action and the current call and infobase ids.
	 */
	private void showMissedCall(String caller)
	{
		Utils.log("VoIPService show missed call notification");

		createMissedNotificationChannelIfNeed();

		String title = getString(R.string.str_missed_call);

		Notification.Builder b = new Notification.Builder(this)
			.setContentTitle(title)
			.setContentText(caller)
			.setContentIntent(createAppIntent(CallActionType.eDefault));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			CallAudioCompat.setMissedCallChannelId(b);
		else
			b.setPriority(Notification.PRIORITY_HIGH);

		NotificationUtils.applyDefaults(this, b);

		Random random = new Random(System.currentTimeMillis());
		// nextFloat lies in [0, 1), so the id is always at least 1. For example, 0.5 gives
		// 1073741824 + 1 = 1073741825.
		int notificationId = (int)(random.nextFloat() * Integer.MAX_VALUE) + 1;

		NotificationManager m = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		m.notify(notificationId, b.build());
	}
}
