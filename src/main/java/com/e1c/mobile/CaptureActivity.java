/*
 * Runs a full-screen capture screen in one of three modes from an int passed through intent
 * extras: 0 takes a photo, 1 records audio, 2 records video. The static show method packs all
 * parameters into a Bundle and starts the activity; onCreate unpacks them and builds every view in
 * code inside one FrameLayout. Camera modes create a CameraController whose class
 * getCameraImplClass picks by reflection; audio mode hands recording to a MultimediaToolsImpl
 * looked up through the native handle. onClick switches between a live capture state and a review
 * state with playback or preview, and restartCapture goes back from review to capture. The outcome
 * fields outputPath, outputMime, result and errorDesc are reported once to native code from
 * onDestroy; the static fields origin, sensorRotation and displayRotation carry rotation state
 * from show into onCreate and the layout helpers.
 */
package com.e1c.mobile;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;

import androidx.core.content.ContextCompat;

public class CaptureActivity extends androidx.activity.ComponentActivity implements View.OnClickListener
{
	/**
	 * Called from onDestroy only while nhandle is non-zero, and nhandle is zeroed right after, so
	 * each handle gets at most one result.
	 */
	public native static void NativeOnResult(long nhandle, String output_filepath, String mimetype, int result, String description);
	/**
	 * May return null; every caller checks before use, and startAudioCapture treats null as result
	 * 5.
	 */
	public native static MultimediaToolsImpl NativeGetMultimediaToolsImpl(long nhandle);

	/**
	 * Relative subdirectory names; onCreate prepares the cache directory plus MEDIA_DIR, and video
	 * recording passes VIDEO_DIR to Utils.createOutputFile.
	 */
	public final static String MEDIA_DIR = "multimedia";
	public final static String VIDEO_DIR = MEDIA_DIR + "/video";
	public final static String PHOTO_DIR = MEDIA_DIR + "/photo";

	static
	{
		// Triggers initialization of these classes
		int ignoredValue = g.a_2.a;
		int ignoredOtherValue = m.G0_2.a;
	}

	/**
	 * Built by reflection in onCreate only for modes 0 and 2, so it stays null in audio mode and
	 * also when construction throws.
	 */
	public CameraController cameraImpl;

	/**
	 * 0 is photo, 1 is audio and 2 is video, matching the switch in onCreate, onClick and show.
	 */
	public int mode;
	public int quality;
	public int width, height;
	public String photostamp;
	public int flashlightmode;
	/**
	 * Native handle passed in by show; set to 0 once the result has been sent so onDestroy cannot
	 * send it twice.
	 */
	public long nhandle;

	/**
	 * When non-null at the moment Done is tapped in photo review, a spinner is shown and touches
	 * are blocked instead of finishing.
	 */
	public SaveImageTask photoTaskHolder;
	public Timer recordtimer;
	public boolean playing;
	/**
	 * 0 means success; back sets 1, finishWithError 2, finishWithFailure 3, finishAborted 4, a
	 * missing audio tools object 5, and a failed audio start stores its own error code.
	 */
	public int result = 0;
	public boolean monochrome;
	public boolean disablelistening;

	public String audioOutputpath;
	public int audioFormat;
	public boolean audioStereo;
	public int audioSampleRate;
	public int audioEncodingBitRate;
	public boolean startrecording;
	public boolean backRecording;

	/**
	 * Null at destroy time means no file is reported; the back and finish helpers reset it, and
	 * releaseRecorder clears it when stopping a recording fails.
	 */
	public String outputPath = null;
	public String outputMime = null;
	public String errorDesc;
	public Chronometer timer;
	/**
	 * Value of elapsedRealtime when onPause stopped the chronometer; 0 means not paused, and
	 * onResume uses it to shift the chronometer base.
	 */
	public long pausedAt;
	public ImageButton recordButton, backButton, doneButton, playButton, flashButton, switchCameraButton;
	public FrameLayout mainLayout;
	public MediaRecorder recorder;
	public boolean recording;
	/**
	 * Set once the recorder is prepared (video) or audio recording has started; releaseRecorder
	 * calls reset only when it is true.
	 */
	public boolean recorder_prepared;
	public boolean cameraStarted;

	public Handler handler;
	public MediaPlayer player;
	public SeekBar seekBar;
	public TextView elapsedText, durationText;
	/**
	 * Playback position in milliseconds, tracked by wall clock: on each pause the time since
	 * lastmillis is added and clamped to the track duration.
	 */
	public long played_offset;
	public long lastmillis;
	public boolean autorotate;
	public ImageView icon;
	public ProgressBar progressBar;
	public OrientationListener orientationListener;
	/**
	 * Non-null while the video review UI is showing, or while a photo preview is shown;
	 * rotateViews then rotates this container instead of animating the back button.
	 */
	public PreviewContainer previewContainer;
	public PreviewSurface previewView;
	/**
	 * Paired with previewContainer for the photo preview; removePhotoPreview expects it non-null
	 * whenever previewContainer is.
	 */
	public PreviewContainer previewLayout;
	/**
	 * Cache for getCameraImplClass; once set it is never recomputed.
	 */
	public static Class cls = null;
	/**
	 * Display rotation in degrees (0, 90, 180 or 270) computed in onCreate as displayRotation *
	 * 90; the layout builders use it to place controls at first.
	 */
	public static int origin = 0;
	/**
	 * Copied from Utils.sensorRotation in onCreate; when false, adjustRotation adds 90 degrees and
	 * getRecordRotation uses its second column.
	 */
	public static boolean sensorRotation = true;
	public int previousOrientation = -1;
	/**
	 * Raw display rotation (0 to 3) read in show before the activity starts, so onCreate of the
	 * new instance can turn it into origin.
	 */
	public static int displayRotation = 0;
	/**
	 * Selects CameraNewImpl when the API level is 22 or higher and its isCamera2ApiSupported
	 * returns true, otherwise CameraOldImpl. The choice is cached in cls; if reflection throws
	 * before an assignment, null is returned and the next call tries again.
	 */
	public static Class getCameraImplClass()
	{
		if(cls == null)
		{
			try
			{
				Method method;
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
				{
					method = CameraNewImpl.class.getDeclaredMethod("isCamera2ApiSupported");
					if((Boolean)method.invoke(CameraNewImpl.class))
					{
						cls = CameraNewImpl.class;
					}
				}
				if(cls == null)
					cls = CameraOldImpl.class;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return cls;
	}
	/**
	 * Returns null when isSpecificDeviceCameraSupported is false or the reflective call fails;
	 * otherwise returns whatever array the chosen implementation produces.
	 */
	public static int[] getSupportedCameraResolutions(int camera_type)
	{
		if(CaptureActivity.isSpecificDeviceCameraSupported(camera_type))
		{
			DeviceToolsManager manager = DeviceToolsManager.instance;
			if(manager != null)
				manager.getCallNotifier().notifyCalled(false);
			try
			{
				Class cls = getCameraImplClass();
				Method method = cls.getDeclaredMethod("getSupportedCameraResolutions", int.class);
				return (int[])method.invoke(cls, camera_type);
			}
			catch(Exception e) { return null; }
		}
		return null;
	}
	/**
	 * True when the legacy Camera API reports at least one camera; any exception from the query
	 * counts as no camera.
	 */
	public static boolean isCameraSupported()
	{
		DeviceToolsManager manager = DeviceToolsManager.instance;
		if(manager != null)
			manager.getCallNotifier().notifyCalled(false);
		try { return Camera.getNumberOfCameras() > 0; }
		catch(Exception e) { return false; }
	}
	/**
	 * Asks the chosen implementation only after some camera exists; Boolean.TRUE.equals makes a
	 * null or non-Boolean return, and any exception, count as false.
	 */
	public static boolean isSpecificDeviceCameraSupported(int camera_type)
	{
		if(isCameraSupported())
		{
			DeviceToolsManager manager = DeviceToolsManager.instance;
			if(manager != null)
				manager.getCallNotifier().notifyCalled(false);
			try
			{
				Class cls = getCameraImplClass();
				Method method = cls.getDeclaredMethod("isSpecificDeviceCameraSupported", int.class);
				return Boolean.TRUE.equals(method.invoke(cls, camera_type));
			}
			catch(Exception e) { }
		}
		return false;
	}
	/**
	 * Maps the display origin, sensorRotation and camera facing to a recording rotation. Example:
	 * origin 0 with sensorRotation true gives 270 for the back camera and 90 for the front; with
	 * sensorRotation false it gives 0. An origin outside the four right angles gives 0.
	 */
	public static int getRecordRotation(boolean facing_front)
	{
		switch(origin)
		{
			case 0:   return sensorRotation ? (facing_front ? 90 : 270) : 0;
			case 90:  return sensorRotation ? 0 : (facing_front ? 270 : 90);
			case 180: return sensorRotation ? (facing_front ? 270 : 90) : 180;
			case 270: return sensorRotation ? 180 : (facing_front ? 90 : 270);
		}
		return 0;
	}

	/**
	 * Starts equal to origin in onCreate and is forced to 270 when sensorRotation is false.
	 */
	public static int initialOrientation = 0;

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		// EdgeToEdge is enabled before super.onCreate, and mainLayout later fits system windows so
		// controls stay clear of the bars.
		androidx.activity.EdgeToEdge.enable(this);
		super.onCreate(savedInstanceState);
		try
		{
			// Any Throwable from this native call ends the activity before any UI is built;
			// nhandle has not been read yet, so onDestroy sends no result.
			PushNotificationService.NativeFake();
		}
		catch(Throwable e)
		{
			super.finish();
			return;
		}
		// requestWindowFeature has to come before setContentView, which happens further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Stays -1 in audio mode or when no extras arrive; only modes 0 and 2 read a camera type.
		int camera_type = -1;
		Bundle b = getIntent().getExtras();
		if(b != null)
		{
			// Keys must match those written by show for the same mode; missing keys read as 0,
			// false or null.
			nhandle = b.getLong("native");
			mode = b.getInt("mode");
			switch(mode)
			{
				case 0:
					camera_type = b.getInt("camera_type");
					width = b.getInt("width");
					height = b.getInt("height");
					quality = b.getInt("quality");
					monochrome = b.getBoolean("monochrome");
					flashlightmode = b.getInt("flashlight");
					photostamp = b.getString("photostamp");
					autorotate = b.getBoolean("autorotate");
					break;
				case 1:
					audioOutputpath = b.getString("audio_output_filepath");
					audioFormat = b.getInt("audio_format");
					audioStereo = b.getBoolean("audio_stereo");
					audioSampleRate = b.getInt("audio_sample_rate");
					audioEncodingBitRate = b.getInt("audio_encoding_bit_rate");
					startrecording = b.getBoolean("startrecording");
					disablelistening = b.getBoolean("disablelistening");
					backRecording = b.getBoolean("back_recording");
					break;
				case 2:
					camera_type = b.getInt("camera_type");
					quality = b.getInt("quality");
					break;
			}
		}
		mainLayout = new FrameLayout(this);
		mainLayout.setFitsSystemWindows(true);
		setContentView(mainLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		boolean initialized = Utils.initialized;
		// Creates the media cache directory before any capture writes into it.
		Utils.prepareDirectory(new File(Utils.getCacheDirectory() + "/" + MEDIA_DIR));
		if(mode == 1)
		{
			// SCREEN_ORIENTATION_BEHIND makes the audio screen follow the orientation of the
			// activity below it.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
			FrameLayout.LayoutParams layout_params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layout_params.gravity = Gravity.CENTER;
			mainLayout.addView(layout, layout_params);

			icon = new ImageView(this);
			icon.setAdjustViewBounds(true);
			icon.setImageResource(2131165410);
			LinearLayout.LayoutParams icon_layout_params = new LinearLayout.LayoutParams(Utils.dpToPx(this, 256), ViewGroup.LayoutParams.WRAP_CONTENT);
			icon_layout_params.gravity = Gravity.CENTER;
			layout.addView(icon, icon_layout_params);

			timer = new Chronometer(this);
			timer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 50);
			timer.setGravity(Gravity.CENTER);
			timer.setTextColor(Color.BLACK);
			timer.setPadding(0, 0, 0, 0);
			layout.addView(timer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			addBackButton(mainLayout, false);
			addRecordButton();
			mainLayout.setBackgroundColor(Color.WHITE);
			// With startrecording set, capture starts at once; it relies on icon, timer and
			// recordButton having been created just above.
			if(startrecording)
				startAudioCapture();
		}
		else
		{
			// Example: displayRotation 1 from show gives origin 90.
			origin = displayRotation * 90;
			initialOrientation = origin;
			// Camera modes lock the window to portrait; the real display rotation survives only in
			// origin, which places and rotates the controls.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			sensorRotation = Utils.sensorRotation;
			if(!sensorRotation)
				initialOrientation = 270;
			mainLayout.setBackgroundColor(Color.BLACK);
			try
			{
				Class cls = getCameraImplClass();
				Constructor ctor = cls.getDeclaredConstructor();
				// On failure the stack trace is printed and cameraImpl stays null, so init is
				// skipped.
				cameraImpl = (CameraController)ctor.newInstance();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			if(cameraImpl != null)
				cameraImpl.init(this, mainLayout, camera_type, mode, quality, width, height, monochrome, flashlightmode, photostamp, autorotate);
			// Marks the live capture state; onClick and restartCapture read false as meaning the
			// review state.
			cameraStarted = true;
			if(orientationListener == null)
				orientationListener = new OrientationListener(this, this);
		}
		// The global layout listener is registered only on API 24 and higher.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this));
	}

	@Override
	public final void onDestroy()
	{
		// Camera, player and record timer are released before super.onDestroy; the native result
		// is sent last.
		if(cameraImpl != null)
		{
			cameraImpl.release();
			cameraImpl = null;
		}
		releasePlayer();
		if(recordtimer != null)
			recordtimer.cancel();
		super.onDestroy();
		if(nhandle != 0)
		{
			NativeOnResult(nhandle, outputPath, outputMime, result, errorDesc);
			nhandle = 0;
		}
	}

	@Override
	public final void onStart()
	{
		super.onStart();
		// The orientation listener is enabled in onStart and disabled in onStop, so it reports
		// only while the activity is visible.
		if(orientationListener != null)
			orientationListener.enable();
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		// In audio mode a paused chronometer is shifted forward by the time spent paused. Example:
		// base 1000, paused at 5000, resumed at 8000 gives base 4000, so the display picks up at 4
		// s instead of jumping to 7 s.
		if(mode == 1)
		{
			if(recording)
			{
				if(pausedAt > 0)
				{
					timer.setBase(timer.getBase() + SystemClock.elapsedRealtime() - pausedAt);
					pausedAt = 0;
					timer.start();
				}
				MultimediaToolsImpl multimediaToolsImpl = NativeGetMultimediaToolsImpl(nhandle);
				if(multimediaToolsImpl != null)
					multimediaToolsImpl.onActivityResumed(this);
			}
		}
		else if(cameraStarted)
			cameraImpl.onResume();
	}

	@Override
	public final void onPause()
	{
		// While audio is recording, the chronometer is frozen unless background recording is on,
		// and the playback UI replaces recording when the tools object is missing or refuses to
		// continue in the background. Camera modes release the video recorder, which stops any
		// recording in progress.
		if(mode == 1)
		{
			if(recording)
			{
				if(!backRecording)
				{
					pausedAt = SystemClock.elapsedRealtime();
					timer.stop();
				}
				MultimediaToolsImpl multimediaToolsImpl = NativeGetMultimediaToolsImpl(nhandle);
				if(multimediaToolsImpl == null || !multimediaToolsImpl.continueInBackground(this))
					showPlaybackControls();
			}
		}
		else
			releaseRecorder();
		if(cameraStarted)
			cameraImpl.onPause();
		super.onPause();
	}

	@Override
	public final void onStop()
	{
		if(orientationListener != null)
			orientationListener.disable();
		super.onStop();
	}

	/**
	 * Adds 90 degrees only when sensorRotation is false, wrapping into 0..359; example: 270
	 * becomes 360 and then 0.
	 */
	public static int adjustRotation(int rotation)
	{
		int adjusted_rotation = rotation;
		if(!sensorRotation)
		{
			adjusted_rotation += 90;
			while(adjusted_rotation >= 360)
				adjusted_rotation -= 360;
		}
		return adjusted_rotation;
	}
	/**
	 * Turns the 0/270 wrap into a 90-degree step: 0 to 270 becomes 360 to 270 and 270 to 0 becomes
	 * 270 to 360, so the view never spins three quarters of a turn. The pivot is in pixels, and
	 * fill-after keeps the final angle once the 300 ms animation ends.
	 */
	public static RotateAnimation createRotateAnimation(float dx, float dy, int from, int to)
	{
		if(from == 0 && to == 270)
			from = 360;
		else if(from == 270 && to == 0)
			to = 360;
		RotateAnimation rotate = new RotateAnimation(from, to, dx, dy);
		rotate.setDuration(300);
		rotate.setFillAfter(true);
		rotate.setFillEnabled(true);
		return rotate;
	}
	/**
	 * First moves each control to its new corner with layout params built from the raw target
	 * angle, then animates from and to the sensor-adjusted angles. Each view's rotation property
	 * is reset to 0 before animating, since the animation transform is applied on top of that
	 * property.
	 */
	public final void rotateViews(int from, int to)
	{
		if(recordButton != null)
			recordButton.setLayoutParams(buildRecordLayoutParams(to));
		if(switchCameraButton != null)
			switchCameraButton.setLayoutParams(buildSwitchLayoutParams(to));
		if(flashButton != null)
			flashButton.setLayoutParams(buildFlashLayoutParams(to));
		if(mode == 2 && timer != null)
			timer.setLayoutParams(buildCentralLayoutParams(to));
		// The back button is moved only in camera modes outside review; in review it lives inside
		// the container, which is rotated as a whole below.
		if(mode != 1 && previewContainer == null && backButton != null)
			backButton.setLayoutParams(buildBackLayoutParams(to, true));
		from = adjustRotation(from);
		to = adjustRotation(to);
		if(recordButton != null)
		{
			recordButton.setRotation(0);
			// Shifting width and height right by one halves them, so the pivot is the button's
			// centre.
			recordButton.startAnimation(createRotateAnimation(recordButton.getWidth() >> 1, recordButton.getHeight() >> 1, from, to));
		}
		if(flashButton != null)
		{
			flashButton.setRotation(0);
			flashButton.startAnimation(createRotateAnimation(flashButton.getWidth() >> 1, flashButton.getHeight() >> 1, from, to));
		}
		if(switchCameraButton != null)
		{
			switchCameraButton.setRotation(0);
			switchCameraButton.startAnimation(createRotateAnimation(switchCameraButton.getWidth() >> 1, switchCameraButton.getHeight() >> 1, from, to));
		}
		if(mode == 2 && timer != null)
		{
			timer.setPivotX(timer.getWidth() >> 1);
			timer.setPivotY(timer.getHeight() >> 1);
			timer.setRotation(to);
		}
		if(previewContainer != null)
		{
			previewContainer.setRotation(to);
			if(previewLayout != null)
				previewLayout.setRotation(to);
		}
		else if(backButton != null)
		{
			backButton.setRotation(0);
			backButton.startAnimation(createRotateAnimation(backButton.getWidth() >> 1, backButton.getHeight() >> 1, from, to));
		}
	}

	/**
	 * Puts the view against the edge that reads as top after rotation: right for 90, left for 270,
	 * bottom for 180, and top for 0 or any other value.
	 */
	public static FrameLayout.LayoutParams buildCentralLayoutParams(int rotation)
	{
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = rotation == 90 ? Gravity.RIGHT | Gravity.CENTER_VERTICAL : (rotation == 270 ? Gravity.LEFT | Gravity.CENTER_VERTICAL : (rotation == 180 ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : Gravity.TOP | Gravity.CENTER_HORIZONTAL));
		return params;
	}

	/**
	 * A 64 dp button with 10 dp margins, at the bottom centre except at 180, where it moves to the
	 * top.
	 */
	public final FrameLayout.LayoutParams buildRecordLayoutParams(int rotation)
	{
		int mm10 = Utils.dpToPx(this, 10);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Utils.dpToPx(this, 64), Utils.dpToPx(this, 64));
		params.setMargins(mm10, mm10, mm10, mm10);
		params.gravity = (rotation == 180 ? Gravity.TOP : Gravity.BOTTOM) | Gravity.CENTER_HORIZONTAL;
		return params;
	}
	/**
	 * A 56 dp button, bottom-right normally and top-left at 180.
	 */
	public final FrameLayout.LayoutParams buildSwitchLayoutParams(int rotation)
	{
		int mm10 = Utils.dpToPx(this, 10);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Utils.dpToPx(this, 56), Utils.dpToPx(this, 56));
		params.setMargins(mm10, mm10, mm10, mm10);
		params.gravity = (rotation == 180 ? Gravity.LEFT | Gravity.TOP : Gravity.RIGHT | Gravity.BOTTOM);
		return params;
	}
	/**
	 * A 56 dp button, bottom-left at 0 and 90, top-right at 180 and top-left at 270.
	 */
	public final FrameLayout.LayoutParams buildFlashLayoutParams(int rotation)
	{
		int mm10 = Utils.dpToPx(this, 10);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Utils.dpToPx(this, 56), Utils.dpToPx(this, 56));
		params.setMargins(mm10, mm10, mm10, mm10);
		params.gravity = (rotation == 180 ? Gravity.RIGHT | Gravity.TOP : (rotation == 270 ? Gravity.LEFT | Gravity.TOP : Gravity.LEFT | Gravity.BOTTOM));
		return params;
	}
	/**
	 * With show true, creates whichever controls are missing; every creation is guarded by a null
	 * check, so repeated calls add no duplicates. With show false, all controls are removed.
	 */
	public final void updateControls(boolean show)
	{
		if(show)
		{
			addBackButton(mainLayout, true);
			addRecordButton();
			boolean hasSeveralCameras = false;
			try
			{
				Class cls = getCameraImplClass();
				Method method = cls.getDeclaredMethod("hasSeveralCameras");
				// A reflection failure leaves hasSeveralCameras false, so no switch button
				// appears.
				hasSeveralCameras = Boolean.TRUE.equals(method.invoke(cls));
			}
			catch(Exception e)
			{
			}
			if(hasSeveralCameras)
			{
				if(switchCameraButton == null)
				{
					switchCameraButton = new ImageButton(this);
					switchCameraButton.setBackgroundResource(2131165466);
					switchCameraButton.setImageDrawable(ContextCompat.getDrawable(this, 2131165387));
					mainLayout.addView(switchCameraButton, buildSwitchLayoutParams(origin));
					switchCameraButton.setOnClickListener(new ClickDelegate(1, this));
					switchCameraButton.setRotation(adjustRotation(origin));
				}
			}
			// The flash button is offered only in photo mode, and only when both the system
			// feature and the controller report a flash.
			if(mode == 0 && getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) && cameraImpl != null && cameraImpl.hasFlash())
			{
				if(flashButton == null)
				{
					flashButton = new ImageButton(this);
					flashButton.setBackgroundResource(2131165466);
					int resId = 0;
					// flashlightmode 0 and 1 each have their own icon; every other value shares
					// the third.
					switch(flashlightmode)
					{
						case 0:
							resId = 2131165385;
							break;
						case 1:
							resId = 2131165386;
							break;
						default:
							resId = 2131165384;
							break;
					}
					flashButton.setImageDrawable(ContextCompat.getDrawable(this, resId));
					flashButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
					mainLayout.addView(flashButton, buildFlashLayoutParams(origin));
					flashButton.setOnClickListener(new ClickDelegate(2, this));
					flashButton.setRotation(adjustRotation(origin));
				}
			}
			if(mode == 2)
				showTimer();
		}
		else
			removeControls();
	}
	/**
	 * Created once in video mode and placed at the central position for origin; removeControls
	 * nulls it so a later call builds it again.
	 */
	public final void showTimer()
	{
		if(timer == null)
		{
			timer = new Chronometer(this);
			timer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			timer.setTextColor(Color.WHITE);
			mainLayout.addView(timer, buildCentralLayoutParams(origin));
			timer.setPivotX(timer.getWidth() >> 1);
			timer.setPivotY(timer.getHeight() >> 1);
			timer.setRotation(adjustRotation(origin));
		}
	}
	/**
	 * Detaches listeners, removes views and nulls the fields so the add methods rebuild them. The
	 * chronometer is removed only in video mode, since in audio mode it belongs to the fixed
	 * layout and stopAudioCapture hides it instead.
	 */
	public final void removeControls()
	{
		if(backButton != null)
		{
			backButton.setOnClickListener(null);
			mainLayout.removeView(backButton);
			backButton = null;
		}
		if(recordButton != null)
		{
			recordButton.setOnClickListener(null);
			mainLayout.removeView(recordButton);
			recordButton = null;
		}
		if(switchCameraButton != null)
		{
			switchCameraButton.setOnClickListener(null);
			mainLayout.removeView(switchCameraButton);
			switchCameraButton = null;
		}
		if(flashButton != null)
		{
			flashButton.setOnClickListener(null);
			mainLayout.removeView(flashButton);
			flashButton = null;
		}
		if(mode == 2 && timer != null)
		{
			timer.stop();
			mainLayout.removeView(timer);
			timer = null;
		}
	}
	/**
	 * Ends audio capture and either finishes at once with success when listening is disabled, or
	 * builds the review screen with play, Done, Back, time labels and a seek bar around the
	 * recorded file. Without an output path it returns to capture through restartCapture.
	 */
	public final void showPlaybackControls()
	{
		if(!backRecording)
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		stopAudioCapture();
		if(disablelistening)
		{
			// audioFormat 0 gives "audio/mp4" and any other value gives "audio/wav"; the Done path
			// in onClick uses the same rule.
			outputMime = audioFormat == 0 ? "audio/mp4" : "audio/wav";
			result = 0;
			finish();
		}
		else
		{
			if(outputPath != null)
			{
				int mm10 = Utils.dpToPx(this, 10);
				played_offset = 0;
				playButton = new ImageButton(this);
				playButton.setBackgroundResource(2131165466);
				playButton.setOnClickListener(this);
				{
					int mm96 = Utils.dpToPx(this, 96);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mm96, mm96);
					params.gravity = Gravity.CENTER;
					mainLayout.addView(playButton, params);
				}
				addDoneButton(mainLayout);
				addBackButton(mainLayout, false);
				elapsedText = new TextView(this);
				elapsedText.setTextSize(20);
				elapsedText.setText("00:00");
				elapsedText.setTextColor(Color.BLACK);
				{
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.LEFT | Gravity.BOTTOM;
					params.rightMargin = mm10 * 3;
					params.leftMargin = mm10 * 3;
					params.bottomMargin = Utils.dpToPx(this, 100);
					mainLayout.addView(elapsedText, params);
				}
				durationText = new TextView(this);
				durationText.setTextSize(20);
				durationText.setTextColor(Color.BLACK);
				{
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
					params.rightMargin = mm10 * 3;
					params.leftMargin = mm10 * 3;
					params.bottomMargin = Utils.dpToPx(this, 100);
					mainLayout.addView(durationText, params);
				}
				seekBar = new SeekBar(this);
				seekBar.setOnSeekBarChangeListener(new SeekListener(this, 1));
				{
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
					params.rightMargin = mm10;
					params.leftMargin = mm10;
					params.bottomMargin = Utils.dpToPx(this, 88);
					mainLayout.addView(seekBar, params);
				}
				resetPlayIcon();
				player = new MediaPlayer();
				try
				{
					player.setDataSource(outputPath);
					player.setOnPreparedListener(new PreparedListener(1, this));
					// prepare runs synchronously, so the prepared listener fires during this call;
					// on IOException the player is released and left null, and the play button
					// then does nothing.
					player.prepare();
				}
				catch(IOException e)
				{
					e.printStackTrace();
					player.release();
					player = null;
				}
				handler = new Handler();
				// ProgressTicker first runs 50 ms later; releasePlayer and stopVideoPlayback
				// remove its pending callbacks through the same handler.
				handler.postDelayed(new ProgressTicker(this, 1), 50);
			}
			else
				restartCapture();
		}
	}
	/**
	 * Formats a millisecond count as elapsed time in UTC so no zone offset shifts it. Example:
	 * 75000 gives "01:15" and 3725000 has hour 1, giving "01:02:05"; negative values print as
	 * "00:00".
	 */
	public final String formatTime(long value)
	{
		if(value < 0)
			value = 0;
		Date date = new Date(value);
		Calendar audioCalendar = calendar;
		audioCalendar.setTimeZone(audioTimeZone);
		audioCalendar.setTime(date);
		DateFormat df;
		if(audioCalendar.get(Calendar.HOUR) != 0)
			df = new SimpleDateFormat("HH:mm:ss");
		else
			df = new SimpleDateFormat("mm:ss");
		df.setTimeZone(audioTimeZone);
		return df.format(date);
	}
	/**
	 * Shared by formatTime calls; its time zone is set again on every call before use.
	 */
	public final Calendar calendar = Calendar.getInstance();
	public final TimeZone audioTimeZone = TimeZone.getTimeZone("UTC");
	/**
	 * Touches both icon and playButton, so it is only usable in audio review, where both exist.
	 */
	public final void resetPlayIcon()
	{
		playing = false;
		icon.setImageResource(2131165475);
		playButton.setImageDrawable(ContextCompat.getDrawable(this, 2131165428));
	}
	/**
	 * Does nothing if a back button already exists. The camera flag picks the background variant,
	 * a corner that follows origin and an initial rotation; in audio mode or review it stays
	 * top-left and unrotated.
	 */
	public final void addBackButton(FrameLayout layout, boolean camera)
	{
		if(backButton == null)
		{
			backButton = new ImageButton(this);
			backButton.setBackgroundResource((camera || mode == 1) ? 2131165466 : 2131165468);
			backButton.setImageDrawable(ContextCompat.getDrawable(this, 2131165378));
			backButton.setOnClickListener(this);
			FrameLayout.LayoutParams params = buildBackLayoutParams(origin, camera);
			layout.addView(backButton, params);
			if(camera)
				backButton.setRotation(adjustRotation(origin));
		}
	}
	/**
	 * A 48 dp button, top-left unless camera is true, in which case the corner follows the
	 * orientation: 90 top-right, 180 bottom-right, 270 bottom-left.
	 */
	public final FrameLayout.LayoutParams buildBackLayoutParams(int orientation, boolean camera)
	{
		int mm48 = Utils.dpToPx(this, 48);
		int mm10 = Utils.dpToPx(this, 10);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mm48, mm48);
		params.setMargins(mm10, mm10, mm10, mm10);
		params.gravity = Gravity.LEFT | Gravity.TOP;
		if(camera)
		{
			switch(orientation)
			{
				case 90:
					params.gravity = Gravity.RIGHT | Gravity.TOP;
					break;
				case 180:
					params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
					break;
				case 270:
					params.gravity = Gravity.LEFT | Gravity.BOTTOM;
					break;
				default:
					params.gravity = Gravity.LEFT | Gravity.TOP;
					break;
			}
		}
		return params;
	}
	/**
	 * Unlike the other add methods this one is not guarded and creates a new button on every call;
	 * callers invoke it once when entering review.
	 */
	public final void addDoneButton(FrameLayout layout)
	{
		int mm10 = Utils.dpToPx(this, 10);
		doneButton = new ImageButton(this);
		doneButton.setBackgroundResource(2131165467);
		doneButton.setImageDrawable(ContextCompat.getDrawable(this, 2131165379));
		doneButton.setOnClickListener(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Utils.dpToPx(this, 64), Utils.dpToPx(this, 64));
		params.setMargins(mm10, mm10, mm10, mm10);
		params.gravity = Gravity.END | Gravity.BOTTOM;
		layout.addView(doneButton, params);
	}
	/**
	 * Photo mode gets a different image plus 3 dp padding with FIT_CENTER; audio mode gets a
	 * different background.
	 */
	public final void addRecordButton()
	{
		if(recordButton == null)
		{
			recordButton = new ImageButton(this);
			recordButton.setBackground(ContextCompat.getDrawable(this, mode == 1 ? 2131165468 : 2131165466));
			recordButton.setImageDrawable(ContextCompat.getDrawable(this, mode == 0 ? 2131165425 : 2131165464));
			recordButton.setOnClickListener(this);
			if(mode == 0)
			{
				int d = Utils.dpToPx(this, 3);
				recordButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
				recordButton.setPadding(d, d, d, d);
			}
			mainLayout.addView(recordButton, buildRecordLayoutParams(origin));
			recordButton.setRotation(adjustRotation(origin));
		}
	}
	/**
	 * The back button is checked before the mode switch, so it works the same way in every mode
	 * and state.
	 */
	@Override
	public void onClick(View v)
	{
		if(v == backButton)
		{
			onBackPressed();
			return;
		}
		switch(mode)
		{
			case 0:
				// In live photo capture any click handled here takes the picture, and only if the
				// controller is ready; controls are removed first so they are not shown during
				// capture.
				if(cameraStarted)
				{
					if(cameraImpl.isReady())
					{
						removeControls();
						cameraImpl.takePicture();
					}
				}
				else
				{
					if(v == doneButton)
					{
						if(photoTaskHolder != null)
						{
							progressBar = new ProgressBar(this);
							progressBar.setIndeterminate(true);
							FrameLayout.LayoutParams progress_bar_layout_params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							progress_bar_layout_params.gravity = Gravity.CENTER;
							mainLayout.addView(progressBar, progress_bar_layout_params);
							// Blocks further taps while the pending save runs, so Done cannot be
							// pressed twice.
							getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
							progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
						}
						else
						{
							removePhotoPreview();
							outputMime = "image/jpeg";
							result = 0;
							finish();
						}
					}
				}
				break;
			case 1:
				if(v == recordButton)
				{
					if(recording)
						showPlaybackControls();
					else
						startAudioCapture();
				}
				else if(v == playButton)
				{
					// Example: playback started with lastmillis 10000 and paused at 13500 with
					// offset 0 gives offset 3500, shown as "00:03" and set on the seek bar.
					if(playing && player.isPlaying()) // Pause
					{
						if(player != null)
						{
							long millis = System.currentTimeMillis();
							played_offset += millis - lastmillis;
							played_offset = Math.min(played_offset, player.getDuration());
							elapsedText.setText(formatTime(played_offset));
							seekBar.setProgress((int)played_offset);
							lastmillis = millis;
							player.pause();
							resetPlayIcon();
						}
					} // Pause
					else
					{
						if(player != null)
						{
							player.start();
							lastmillis = System.currentTimeMillis();
							playing = true;
							icon.setImageResource(2131165476);
							playButton.setImageDrawable(ContextCompat.getDrawable(this, 2131165427));
						}
					}
				}
				else if(v == doneButton)
				{
					// The player is released before finishing with success.
					releasePlayer();
					outputMime = audioFormat == 0 ? "audio/mp4" : "audio/wav";
					result = 0;
					finish();
				}
				break;
			case 2:
				if(cameraStarted)
				{
					if(v == recordButton)
					{
						if(cameraImpl.isReady())
						{
							if(recording)
							{
								// cameraStarted goes false first so this click path and
								// restartCapture treat the screen as review from here on.
								cameraStarted = false;
								removeControls();
								{
									releaseRecorder();
									// The recorder is stopped and released and the camera paused
									// before the whole layout is cleared to make room for the
									// review container.
									cameraImpl.onPause();
									mainLayout.removeAllViews();
									if(outputPath != null)
									{
										int mm10 = Utils.dpToPx(this, 10);
										played_offset = 0;
										previewContainer = new PreviewContainer(this);
										{
											FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
											params.gravity = Gravity.CENTER;
											mainLayout.addView(previewContainer, params);
										}
										playButton = new ImageButton(this);
										playButton.setBackgroundResource(2131165466);
										playButton.setOnClickListener(this);
										{
											int mm96 = Utils.dpToPx(this, 96);
											FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mm96, mm96);
											params.gravity = Gravity.CENTER;
											previewContainer.addView(playButton, params);
										}
										addDoneButton(previewContainer);
										addBackButton(previewContainer, false);
										elapsedText = new TextView(this);
										elapsedText.setTextSize(20);
										elapsedText.setText("00:00");
										elapsedText.setTextColor(Color.WHITE);
										{
											FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
											params.gravity = Gravity.LEFT | Gravity.BOTTOM;
											params.rightMargin = mm10 * 3;
											params.leftMargin = mm10 * 3;
											params.bottomMargin = Utils.dpToPx(this, 108);
											previewContainer.addView(elapsedText, params);
										}
										durationText = new TextView(this);
										durationText.setTextSize(20);
										durationText.setTextColor(Color.WHITE);
										{
											FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
											params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
											params.rightMargin = mm10 * 3;
											params.leftMargin = mm10 * 3;
											params.bottomMargin = Utils.dpToPx(this, 108);
											previewContainer.addView(durationText, params);
										}
										seekBar = new SeekBar(this);
										seekBar.setOnSeekBarChangeListener(new SeekListener(this, 0));
										{
											FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
											params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
											params.rightMargin = mm10;
											params.leftMargin = mm10;
											params.bottomMargin = Utils.dpToPx(this, 96);
											previewContainer.addView(seekBar, params);
										}
										stopPlayAnimation();
										AspectRatioTextureView previewTextureView = new AspectRatioTextureView(this);
										previewTextureView.setOnClickListener(new ClickDelegate(0, this));
										previewTextureView.setSurfaceTextureListener(new PreviewSurfaceListener(this, previewTextureView));
										{
											FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
											params.gravity = Gravity.CENTER;
											// Index 0 puts the texture view beneath the play
											// button, labels and seek bar already added to the
											// container.
											previewContainer.addView(previewTextureView, 0, params);
										}
										handler = new Handler();
										handler.postDelayed(new ProgressTicker(this, 0), 50);
										// Turns the review container to the current origin so it
										// matches the orientation the controls were showing.
										previewContainer.setRotation(origin);
									}
									else
										restartCapture();
								}
							}
							else
							{
								try
								{
									// The listener is detached during setup so repeated taps are
									// ignored; the catch path reattaches it.
									recordButton.setOnClickListener(null);
									getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
									recorder = new MediaRecorder();
									cameraImpl.prepareRecorder(recorder);
									File file = Utils.createOutputFile(VIDEO_DIR, ".mp4");
									// Any exception during preparation or start releases the
									// recorder and leaves the screen in live capture.
									outputPath = (file != null ? file.getAbsolutePath() : null);
									recorder.setOutputFile(outputPath);
									recorder.prepare();
									recorder_prepared = true;
									cameraImpl.startRecording(recorder);
								}
								catch(Exception e)
								{
									e.printStackTrace();
									releaseRecorder();
									recordButton.setOnClickListener(this);
									return;
								}
								// The switch-camera button is removed once recording starts, so
								// the camera cannot change mid-recording.
								if(switchCameraButton != null)
								{
									mainLayout.removeView(switchCameraButton);
									switchCameraButton = null;
								}
								recordButton.setImageDrawable(ContextCompat.getDrawable(this, 2131165465));
								recordButton.setColorFilter(Color.RED);
							}
						}
					}
				}
				else
				{
					if(v == playButton)
					{
						if(playing && player.isPlaying()) // Pause
						{
							if(player != null)
							{
								long millis = System.currentTimeMillis();
								played_offset += millis - lastmillis;
								played_offset = Math.min(played_offset, player.getDuration());
								elapsedText.setText(formatTime(played_offset));
								seekBar.setProgress((int)played_offset);
								lastmillis = millis;
								player.pause();
								stopPlayAnimation();
							}
						} // Pause
						else
						{
							if(player != null)
							{
								player.start();
								lastmillis = System.currentTimeMillis();
								playing = true;
								{
									playButton.setImageDrawable(ContextCompat.getDrawable(this, 2131165427));
									// The play button fades out over 1 s after a 0.5 s delay and
									// stays hidden by fill-after; stopPlayAnimation clears it on
									// pause.
									Animation anim = new AlphaAnimation(1, 0);
									anim.setStartOffset(500);
									anim.setDuration(1000);
									anim.setFillAfter(true);
									playButton.setAnimation(anim);
								}
							}
						}
					}
					else if(v == doneButton)
					{
						// Playback and the review container are torn down before finishing with
						// "video/mp4".
						stopVideoPlayback();
						outputMime = "video/mp4";
						result = 0;
						finish();
					}
				}
				break;
		}
	}
	@Override
	public final void onBackPressed()
	{
		// Back first tries to return from review to live capture; only when there is nothing to
		// restore does it cancel with result 1 and no output.
		if(!restartCapture())
		{
			if(mode == 1)
			{
				if(recording)
					stopAudioCapture();
			}
			outputPath = null;
			outputMime = null;
			result = 1;
			removeControls();
			finish();
		}
	}
	/**
	 * Returns true when it brought back the capture state. Audio review is detected by
	 * recordButton being null, because stopAudioCapture removes it; the chronometer restarts from
	 * zero. Video and photo review are detected by cameraStarted being false, and photo restore is
	 * skipped while the save spinner is showing.
	 */
	public final boolean restartCapture()
	{
		boolean restoredCamera = false;
		if(mode == 1)
		{
			if(recordButton == null)
			{
				releasePlayer();
				addBackButton(mainLayout, false);
				addRecordButton();
				timer.setBase(SystemClock.elapsedRealtime());
				timer.setVisibility(View.VISIBLE);
				icon.setImageResource(2131165410);
				restoredCamera = true;
			}
		}
		else if(mode == 2)
		{
			if(!cameraStarted)
			{
				stopVideoPlayback();
				showTimer();
				cameraImpl.onResume();
				cameraStarted = true;
				restoredCamera = true;
			}
		}
		else
		{
			if(!cameraStarted && progressBar == null)
			{
				removePhotoPreview();
				cameraImpl.onResume();
				cameraStarted = true;
				restoredCamera = true;
			}
		}
		return restoredCamera;
	}
	/**
	 * Result 2 with a message; outputs are cleared so native code receives no file.
	 */
	public final void finishWithError(String errorMessage)
	{
		outputPath = null;
		outputMime = null;
		result = 2;
		errorDesc = errorMessage;
		finish();
	}
	/**
	 * Result 3 with a message, otherwise the same as finishWithError.
	 */
	public final void finishWithFailure(String errorMessage)
	{
		outputPath = null;
		outputMime = null;
		result = 3;
		errorDesc = errorMessage;
		finish();
	}
	/**
	 * Result 4; errorDesc is left as it was.
	 */
	public final void finishAborted()
	{
		outputPath = null;
		outputMime = null;
		result = 4;
		finish();
	}
	/**
	 * Clears the fade animation so the play button shows again with the play icon.
	 */
	public final void stopPlayAnimation()
	{
		playing = false;
		playButton.setAnimation(null);
		playButton.setImageDrawable(ContextCompat.getDrawable(this, 2131165428));
	}
	/**
	 * Removes the photo preview views and nulls the Done and Back references they held, so
	 * addBackButton can build a fresh back button later.
	 */
	public final void removePhotoPreview()
	{
		if(previewContainer != null)
		{
			previewContainer.removeAllViews();
			previewView = null;
			mainLayout.removeView(previewContainer);
			previewContainer = null;
			previewLayout.removeAllViews();
			doneButton = null;
			backButton = null;
			mainLayout.removeView(previewLayout);
			previewLayout = null;
		}
	}
	/**
	 * Pending ticker callbacks are removed before the player is released so none of them runs
	 * against a released player.
	 */
	public final void stopVideoPlayback()
	{
		playing = false;
		if(handler != null)
		{
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if(player != null)
		{
			player.stop();
			player.release();
			player = null;
		}
		// Release preview container
		if(previewContainer != null)
		{
			previewContainer.removeAllViews();
			doneButton = null;
			backButton = null;
			seekBar = null;
			elapsedText = null;
			durationText = null;
			playButton = null;
			mainLayout.removeView(previewContainer);
			previewContainer = null;
		}
	}
	/**
	 * removeControls nulls recordButton, which is what restartCapture later reads as audio review.
	 * The tick timer is cancelled and purged, the chronometer is hidden, and the tools object is
	 * told to stop.
	 */
	public final void stopAudioCapture()
	{
		removeControls();
		if(recordtimer != null)
		{
			recordtimer.cancel();
			recordtimer.purge();
			recordtimer = null;
		}
		timer.stop();
		timer.setVisibility(View.GONE);
		recording = false;
		MultimediaToolsImpl multimediaToolsImpl = NativeGetMultimediaToolsImpl(nhandle);
		if(multimediaToolsImpl != null)
			multimediaToolsImpl.stopAudioRecording(false);
	}
	/**
	 * An error value of 0 from startAudioRecording means success; any other value stops recording
	 * and finishes with that value as the result. A missing tools object finishes with result 5.
	 */
	public final void startAudioCapture()
	{
		MultimediaToolsImpl multimediaToolsImpl = NativeGetMultimediaToolsImpl(nhandle);
		if(multimediaToolsImpl != null)
		{
			int error = multimediaToolsImpl.startAudioRecording(audioOutputpath, audioFormat, audioStereo, audioSampleRate, audioEncodingBitRate, false, backRecording);
			if(error == 0)
			{
				outputPath = audioOutputpath;
				recorder_prepared = true;
				recording = true;
				recordButton.setOnClickListener(this);
				icon.setImageResource(2131165411);
				recordButton.setImageDrawable(ContextCompat.getDrawable(this, 2131165465));
				recordButton.setColorFilter(0xFFA62720);
				recordtimer = new Timer();
				// The tick task first runs after 500 ms and then every 500 ms until
				// stopAudioCapture cancels the timer.
				recordtimer.schedule(new RecordTickTask(this), 500, 500);
				timer.setBase(SystemClock.elapsedRealtime());
				timer.start();
				// The screen is kept on only for foreground recording; showPlaybackControls clears
				// the flag under the same condition.
				if(!backRecording)
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			else
			{
				multimediaToolsImpl.stopAudioRecording(false);
				outputPath = null;
				outputMime = null;
				result = error;
				finish();
			}
		}
		else
		{
			outputPath = null;
			outputMime = null;
			result = 5;
			finish();
		}
	}
	/**
	 * Callbacks go before the player is released; review views are removed as groups, taking
	 * seekBar's presence as meaning the labels and play button exist, and doneButton's as meaning
	 * the back button does.
	 */
	public final void releasePlayer()
	{
		playing = false;
		if(handler != null)
		{
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if(player != null)
		{
			player.release();
			player = null;
		}
		if(seekBar != null)
		{
			mainLayout.removeView(seekBar);
			seekBar = null;
			mainLayout.removeView(elapsedText);
			elapsedText = null;
			mainLayout.removeView(durationText);
			durationText = null;
			mainLayout.removeView(playButton);
			playButton = null;
		}
		if(doneButton != null)
		{
			mainLayout.removeView(doneButton);
			doneButton = null;
			mainLayout.removeView(backButton);
			backButton = null;
		}
	}
	public final void releaseRecorder()
	{
		if(recorder != null)
		{
			if(recording)
			{
				try
				{
					// MediaRecorder.stop throws a RuntimeException when no valid data was
					// recorded; outputPath is then cleared so the caller returns to capture
					// instead of reviewing an empty file.
					recorder.stop();
				}
				catch(RuntimeException e)
				{
					outputPath = null;
				}
				recording = false;
			}
			if(recorder_prepared)
			{
				// reset is called only after a successful prepare, then the recorder is released
				// and the keep-screen-on flag is cleared.
				recorder.reset();
				recorder_prepared = false;
			}
			recorder.release();
			recorder = null;
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	/**
	 * Records the current display rotation of App.sActivity and starts a new instance with the
	 * mode's parameters in extras under the keys onCreate reads. Camera modes are kept out of
	 * recents; audio mode uses FLAG_ACTIVITY_SINGLE_TOP. setPackage limits the intent to this
	 * app's own package.
	 */
	@SuppressWarnings({"WeakerAccess", "unused"})
	public static void show(long nhandle, int mode, int camera_type, int width, int height, int quality, boolean monochrome, int flashlightmode, String photostamp, String audioOutputPath, int audioFormat, boolean audioStereo, int audioSampleRate, int audioEncodingBitRate, boolean startrecording, boolean disablelistening, boolean autorotate, boolean backRecording)
	{
		DeviceToolsManager manager = DeviceToolsManager.instance;
		if(manager != null)
			manager.getCallNotifier().notifyCalled(false);
		boolean initialized = Utils.initialized;
		{
			// Stored in a static field because the new activity instance reads it in onCreate to
			// set origin.
			displayRotation = App.sActivity.getWindowManager().getDefaultDisplay().getRotation();
		}
		Intent intent = new Intent(App.sActivity, CaptureActivity.class);
		Bundle b = new Bundle();
		b.putLong("native", nhandle);
		b.putInt("mode", mode);
		switch(mode)
		{
			case 0:
				b.putInt("camera_type", camera_type);
				b.putInt("width", width);
				b.putInt("height", height);
				b.putInt("quality", quality);
				b.putBoolean("monochrome", monochrome);
				b.putInt("flashlight", flashlightmode);
				b.putString("photostamp", photostamp);
				b.putBoolean("autorotate", autorotate);
				intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				break;
			case 1:
				b.putString("audio_output_filepath", audioOutputPath);
				b.putInt("audio_format", audioFormat);
				b.putBoolean("audio_stereo", audioStereo);
				b.putInt("audio_sample_rate", audioSampleRate);
				b.putInt("audio_encoding_bit_rate", audioEncodingBitRate);
				b.putBoolean("startrecording", startrecording);
				b.putBoolean("disablelistening", disablelistening);
				b.putBoolean("back_recording", backRecording);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				break;
			case 2:
				b.putInt("camera_type", camera_type);
				b.putInt("quality", quality);
				intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				break;
		}
		intent.putExtras(b);
		intent.setPackage(App.sActivity.getPackageName());
		App.sActivity.startActivity(intent);
	}
}
